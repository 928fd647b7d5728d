/*
 * A read-only diet type entry parsed from JSON, with singular and plural titles and a diet count.
 */
package de.evlator.schlankfit.data;

import org.json.JSONObject;

public class DietGroup extends Entity<DietGroup> {

    private String typeId;
    private String title;
    private String titlePlural;
    private String count;


    public DietGroup(final JSONObject json) {
        super(json);

        typeId = json.optString("diettype_id");
        title = json.optString("title");
        titlePlural = json.optString("title_plural");
        // The count stays a string and defaults to "0" when the key is absent.
        count = json.optString("count", "0");
    }


    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePlural() {
        return titlePlural;
    }

    public String getDietCount() {
        return count;
    }
}
