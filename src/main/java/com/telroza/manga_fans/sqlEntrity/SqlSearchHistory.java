/*
 * xUtils maps each saved search word to a search_history row; the table holds only the generated
 * id and the text.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "search_history", onCreated = "")
public class SqlSearchHistory {
    /**
     * Generated on insert, so a word saved again gets a higher id than every older word.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "words")
    private String words;

    /**
     * The ORM builds rows read back from the table through this empty constructor.
     */
    public SqlSearchHistory() {
    }

    public SqlSearchHistory(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
