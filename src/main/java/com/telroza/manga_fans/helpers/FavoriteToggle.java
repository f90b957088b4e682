/*
 * Flips whether a manga is a favourite in the xUtils database. isFavorite looks up the Fav row by
 * the manga's id and caches it in fav. toggle calls isFavorite first, so it deletes the row just
 * found, or else saves a new row stamped with the current time.
 */
package com.telroza.manga_fans.helpers;

import com.telroza.manga_fans.sqlEntrity.Fav;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class FavoriteToggle {
    public DbManager dbManager;
    public MangaInfo mangaInfo;
    private Fav fav;

    public FavoriteToggle(DbManager dbManager, MangaInfo mangaInfo) {
        this.dbManager = dbManager;
        this.mangaInfo = mangaInfo;
    }
    
    /**
     * Returns the new state, true when now a favourite. A DbException is printed; a save that fails
     * returns false, as no favourite was stored.
     */
    public Boolean toggle() {
        if (isFavorite()) {
            try {
                // fav holds the row cached by the isFavorite call just above.
                dbManager.delete(fav);
            } catch (DbException e) {
                e.printStackTrace();
            }   
            // False is returned here even if the delete threw.
            return false;
        } else {
            fav = new Fav();
            fav.setM_id(mangaInfo.getId());
            fav.setAdd_time(System.currentTimeMillis());
            try {
                dbManager.saveOrUpdate(fav);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }   
            return true;
        }   
    }   

    /**
     * Returns false both when no row matches and when the query throws; a hit also refreshes the
     * cached fav that toggle deletes.
     */
    public Boolean isFavorite() {
        try {
            Fav f = dbManager.selector(Fav.class).where("m_id", "=", mangaInfo.getId()).findFirst();
            if (f != null) {
                fav = f;
                return true;
            }   
        } catch (DbException e) {
            e.printStackTrace();
        }   
        return false;
    }   

}
