package pl.talrotro.trackman.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LocalizedString.TABLE_NAME)
public class LocalizedString {
    public static final String TABLE_NAME = "strings";
    public static final String ID = "ID";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String KEY = "KEY";
    public static final String VALUE = "VALUE";

    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = LANGUAGE)
    private String language;

    @DatabaseField(columnName = KEY)
    private String key;

    @DatabaseField(columnName = VALUE)
    private String value;

    /**
     * No-arg constructor for ORMLite.
     */
    public LocalizedString() {}

    public LocalizedString(String language, String key, String value) {
        this.language = language;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
