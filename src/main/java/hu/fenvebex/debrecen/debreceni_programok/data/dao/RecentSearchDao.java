/*
 * Binds the generic DAO to RecentSearchModel, giving add, list, lookup and delete for it.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import hu.fenvebex.debrecen.debreceni_programok.data.model.RecentSearchModel;

public class RecentSearchDao extends Dao<RecentSearchModel> {
    public RecentSearchDao() {
        clazz = RecentSearchModel.class;
    }
}
