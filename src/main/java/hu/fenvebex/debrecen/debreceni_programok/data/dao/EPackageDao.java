/*
 * Binds the generic DAO to EPackage objects by setting clazz.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;

public class EPackageDao extends Dao<EPackage> {
    public EPackageDao() {
        clazz = EPackage.class;
    }
}
