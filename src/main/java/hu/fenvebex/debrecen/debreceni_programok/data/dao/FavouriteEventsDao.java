/*
 * Uses Event too, so it reads and deletes the same objects as EventDao.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;

public class FavouriteEventsDao extends Dao<Event> {
    public FavouriteEventsDao() {
        clazz = Event.class;
    }
}
