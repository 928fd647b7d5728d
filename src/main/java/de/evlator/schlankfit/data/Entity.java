package de.evlator.schlankfit.data;

import android.content.Context;
import android.widget.BaseAdapter;

import de.evlator.schlankfit.net.NetworkCallback;
import de.evlator.schlankfit.util.FileCache;
import de.evlator.schlankfit.util.JSONUtils;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple abstract core entity.
 */
public abstract class Entity<T extends Entity<T>> implements Comparable<T> {


    public static final Entity<?>[] EMPTY = new Entity[0];

    public int id = 0;
    public String name = null;
    public String imageUrl = null;

    protected Entity(Entity e) {
        if (e != null) {
            this.imageUrl = e.imageUrl;
            this.name = e.name;
            this.id = e.id;
        }
    }

    /**
     * id takes the first non-zero value of id, recipe_id, diet_id and ingredient_id; 0 means none
     * was found. Subclasses read their own keys on top of this.
     */
    protected Entity(final JSONObject json) {
        if (json != null) {
            imageUrl = json.optString("image");
            name = JSONUtils.optString(json, "title");
            id = JSONUtils.getInt(json, "id", 0);
            if (id == 0)
                id = JSONUtils.getInt(json, "recipe_id", 0);
            if (id == 0)
                id = JSONUtils.getInt(json, "diet_id", 0);
            if (id == 0)
                id = JSONUtils.getInt(json, "ingredient_id", 0);
            if (name == null)
                name = JSONUtils.optString(json, "name");
        }
    }

    public final boolean hasImage() {
        return imageUrl != null && !imageUrl.isEmpty();
    }


    /**
     * Orders by descending id. For ids 9 and 4, 4 - 9 = -5, so 9 sorts first.
     */
    @Override
    public int compareTo(final T another) {
        return another.id - id;
    }

    /**
     * Returns the image file for this instance.
     *
     * @param ctx     The context.
     * @param adapter The adapter to update throughout image downloads.
     * @return The image file.
     */
    public File getImagePath(final Context ctx, final BaseAdapter adapter) {
        return FileCache.getImage(ctx, this, adapter);
    }

    /**
     * Returns the image file for this instance.
     *
     * @param ctx      The context.
     * @param callback A callback to notify about image load completion.
     * @return The image file.
     */
    public File getImagePath(final Context ctx, final NetworkCallback<File> callback) {
        return FileCache.getImage(ctx, this, callback);
    }

    /**
     * Returns this instance's type string.
     *
     * @return The lower-case simple class name.
     */
    public String getType() {
        // For example, DietDay gives "dietday".
        return this.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
    }


    /**
     * Writes only the shared fields. Subclasses add their own keys to the returned object and must
     * handle null, which signals a failed put.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            if (name != null)
                obj.put("name", name);
            if (imageUrl != null)
                obj.put("image", imageUrl);
        } catch (JSONException e) {
            Log.w(this, "cannot create jsonObject from Entity");
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Hook for subclasses to reload shopping-list data. It does nothing by default.
     */
    public void updateForShoppingList(int personCount) {

    }

}
