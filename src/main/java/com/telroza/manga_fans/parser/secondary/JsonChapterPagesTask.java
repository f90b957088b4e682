/*
 * Turns a JSON chapter response into MangaPage entries for the task's chapter. Each image URL is a
 * fixed CDN prefix followed by a path taken from the response.
 */
package com.telroza.manga_fans.parser.secondary;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonChapterPagesTask extends ChapterPagesTask {
    @Override
    protected Object doInBackground(Object[] o) {
        return parsePages((String[]) o);
    }

    public JsonChapterPagesTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... s) {
        // A null array, an empty array or a null first string yields null, and so does text that
        // fails JSON parsing, such as an empty string.
        if(s==null||s.length==0||s[0]==null)return null;
        String str=s[0];
        ArrayList<MangaPage> list=new ArrayList<>();
        try {
            JSONObject object=new JSONObject(str);
            // The pages value is a JSON document held in a string, so it is parsed a second time.
            // A missing data, chapter or pages key throws JSONException, and the method returns
            // null.
            String string=object.getJSONObject("data").getJSONObject("chapter").getString("pages");
            System.out.println(string);
            JSONObject obj=new JSONObject(string);
            Iterator keys=obj.keys();
            while (keys.hasNext()){
                String key=(String) keys.next();
                String imgtail=obj.getString(key);
                String url="https://cdn.mangahub.io/file/imghub/"+imgtail;
                MangaPage mangapage=new MangaPage();
                mangapage.setImgSrc(url);
                // Page numbers come from the keys, so list order follows JSONObject key iteration.
                // A key that is not a decimal integer throws NumberFormatException, which the
                // catch below does not handle.
                mangapage.setPageNumber(Integer.parseInt(key));
                // Each page is tied to the chapter's id, with willCache set to -1.
                mangapage.setChapter_id(chapter.getId());
                mangapage.setWillCache(-1);
                list.add(mangapage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
