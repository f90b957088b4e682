/*
 * Checks that app start fills the database with 12 manga sources and 5 languages. It then runs
 * initLanguages and initMangaSources again over the same database; the counts must not grow, so
 * seeding must leave rows that already exist alone. The first source in getMangaSources is pinned
 * to the demo address that the other tests take as source 0.
 */
package com.telroza.manga_fans;

import com.telroza.manga_fans.sqlEntrity.Language;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    @Test
    public void startSeedsSourcesAndLanguagesOnce() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        DbManager db = app.getDatabase();
        assertEquals(12, db.selector(MangaSource.class).count());
        assertEquals(5, db.selector(Language.class).count());

        // A second start seeds again over the same database.
        app.initLanguages();
        app.initMangaSources();
        // The counts match those from start, so the second seeding added no duplicate rows.
        assertEquals(12, db.selector(MangaSource.class).count());
        assertEquals(5, db.selector(Language.class).count());
        assertEquals("https://www.mangareader.net", app.getMangaSources().get(0).getMangaDemo());
    }
}
