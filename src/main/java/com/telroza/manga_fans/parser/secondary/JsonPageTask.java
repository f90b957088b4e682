/*
 * Parses the same JSON page map into MangaPage entries without a chapter id. When the task
 * finishes, it hands the result to the source's task factory.
 */
package com.telroza.manga_fans.parser.secondary;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPageTask extends com.telroza.manga_fans.source.task.PageListTask {
    @Override
    protected Object doInBackground(Object[] o) {
        return parsePages((String[]) o);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The result reaches deliverList whether or not parsing succeeded; a null result casts
        // without error.
        deliverList((ArrayList<MangaPage>) o);
    }


    public JsonPageTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    protected ArrayList<MangaPage> parsePages(String... strings) {
        if(strings[0]==null||strings[0].length()==0)return null;
        String str=strings[0];
        ArrayList<MangaPage> list=new ArrayList<>();
        try {
            JSONObject object=new JSONObject(str);
            // The pages field holds a JSON string that needs a second parse. A missing key or
            // malformed JSON makes the whole result null.
            String string=object.getJSONObject("data").getJSONObject("chapter").getString("pages");
            System.out.println(string);
            JSONObject obj=new JSONObject(string);
            Iterator keys=obj.keys();
            // Keys are page numbers, values are image paths on the CDN
            while (keys.hasNext()){
                String key=(String) keys.next();
                String imgtail=obj.getString(key);
                String url="https://cdn.mangahub.io/file/imghub/"+imgtail;
                MangaPage mangapage=new MangaPage();
                mangapage.setImgSrc(url);
                // Integer.parseInt throws NumberFormatException on a key that is not a number, and
                // that exception is not caught by the JSONException handler.
                mangapage.setPageNumber(Integer.parseInt(key));
                list.add(mangapage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    @Override
    protected void deliverList(ArrayList<MangaPage> mangaPages) {
        // Nothing is delivered when the source has no task factory. A null list, from empty input
        // or a parse failure, is reported as a load error instead.
        if(source.getTaskFactory()==null)return;
        if(mangaPages==null){
            source.getTaskFactory().onLoadError(new IOException("Load Error @BasePage"));
            return;
        }
        // checkUpdate picks the callback: false sends the pages as loaded, true sends them as a
        // preload.
        if(!checkUpdate)source.getTaskFactory().onPagesLoaded(mangaPages);
        else source.getTaskFactory().onPreloadPagesLoaded(mangaPages);
    }
}
