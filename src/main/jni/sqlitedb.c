/*
 * The data store behind SQLiteHelper: opens the bundled SQLite database and answers the app's
 * queries ("name?key=value,key=value") with JSON text. Values from a query are bound as SQL
 * parameters. Every answer holds its named array, empty when nothing matches or the query is
 * unknown.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static sqlite3 *db;

/* ---- a growing text buffer ---- */

typedef struct {
    char *s;
    size_t len, cap;
} buf_t;

static void put(buf_t *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(buf_t *b, const char *s) { put(b, s, strlen(s)); }

static void put_json_string(buf_t *b, const char *s)
{
    char esc[8];
    puts_(b, "\"");
    for (; s && *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') {
            esc[0] = '\\'; esc[1] = (char)c;
            put(b, esc, 2);
        } else if (c == '\n') {
            puts_(b, "\\n");
        } else if (c < 0x20) {
            snprintf(esc, sizeof esc, "\\u%04x", c);
            puts_(b, esc);
        } else {
            put(b, (const char *)&c, 1);
        }
    }
    puts_(b, "\"");
}

/* ---- the query's parameters ---- */

#define MAX_PARAMS 4

typedef struct {
    char *key[MAX_PARAMS];
    char *value[MAX_PARAMS];
    int n;
} params_t;

/* Splits "a=1,b=2" in place. searchTag takes the rest of the text, commas included. */
static void parse_params(char *p, params_t *out)
{
    out->n = 0;
    while (p && *p && out->n < MAX_PARAMS) {
        char *eq = strchr(p, '=');
        if (!eq)
            break;
        *eq = 0;
        out->key[out->n] = p;
        out->value[out->n] = eq + 1;
        out->n++;
        if (strcmp(p, "searchTag") == 0)
            break;
        p = strchr(eq + 1, ',');
        if (p)
            *p++ = 0;
    }
}

static const char *param(const params_t *p, const char *key)
{
    for (int i = 0; i < p->n; i++)
        if (strcmp(p->key[i], key) == 0)
            return p->value[i];
    return NULL;
}

/* ---- SQL to JSON ---- */

/* Writes the statement's next row as an object, every column as text (NULL as ""). */
static void put_row(buf_t *b, sqlite3_stmt *st)
{
    puts_(b, "{");
    for (int c = 0; c < sqlite3_column_count(st); c++) {
        if (c > 0)
            puts_(b, ",");
        put_json_string(b, sqlite3_column_name(st, c));
        puts_(b, ":");
        put_json_string(b, (const char *)sqlite3_column_text(st, c));
    }
}

/* Prepares sql and binds the texts args (NULL ones as NULL). */
static sqlite3_stmt *prepare(const char *sql, const char **args, int nargs)
{
    sqlite3_stmt *st = NULL;
    if (!db || sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK)
        return NULL;
    for (int i = 0; i < nargs; i++)
        sqlite3_bind_text(st, i + 1, args[i], -1, SQLITE_TRANSIENT);
    return st;
}

static void put_ingredients(buf_t *b, const char *recipe_id);

/* Writes a JSON array of the rows; with_ingredients adds each row's "ingredients" array. */
static void put_array(buf_t *b, const char *sql, const char **args, int nargs, int with_ingredients)
{
    sqlite3_stmt *st = prepare(sql, args, nargs);
    int first = 1;
    puts_(b, "[");
    while (st && sqlite3_step(st) == SQLITE_ROW) {
        if (!first)
            puts_(b, ",");
        first = 0;
        put_row(b, st);
        if (with_ingredients) {
            puts_(b, ",\"ingredients\":");
            put_ingredients(b, (const char *)sqlite3_column_text(st, 0));
        }
        puts_(b, "}");
    }
    sqlite3_finalize(st);
    puts_(b, "]");
}

#define RECIPE_COLUMNS "r.recipe_id, r.title, r.meal_id, r.duration, r.image, r.diettype_id, r.vegetarian"
#define INGREDIENT_COLUMNS "i.ingredient_id, i.name, ri.quantity, ri.unit"

static void put_ingredients(buf_t *b, const char *recipe_id)
{
    const char *args[] = { recipe_id };
    put_array(b, "SELECT " INGREDIENT_COLUMNS " FROM recipe_ingredients ri JOIN ingredients i USING (ingredient_id)"
                 " WHERE ri.recipe_id = ?1 ORDER BY ri.position", args, 1, 0);
}

/* Opens {"name": and closes with } around one array. */
static void named_array(buf_t *b, const char *name, const char *sql, const char **args, int nargs, int with_ingredients)
{
    puts_(b, "{");
    put_json_string(b, name);
    puts_(b, ":");
    put_array(b, sql, args, nargs, with_ingredients);
    puts_(b, "}");
}

static void answer(buf_t *b, const char *name, const params_t *p)
{
    const char *diet = param(p, "dietId"), *day = param(p, "dayNo"), *meal = param(p, "mealId");
    const char *recipe = param(p, "recipeId"), *search = param(p, "searchTag"), *type = param(p, "diettypeId");

    if (strcmp(name, "getdietgroups") == 0) {
        named_array(b, "dietgroups",
            "SELECT t.diettype_id, t.title, t.title_plural,"
            " (SELECT count(*) FROM diets d WHERE d.diettype_id = t.diettype_id) AS count, t.image"
            " FROM diettypes t ORDER BY t.diettype_id", NULL, 0, 0);
    } else if (strcmp(name, "getdiets") == 0) {
        const char *args[] = { type };
        named_array(b, "diets",
            "SELECT d.diet_id, d.title,"
            " (SELECT count(*) FROM dietdays dd WHERE dd.diet_id = d.diet_id) AS days, d.image"
            " FROM diets d WHERE d.diettype_id = ?1 ORDER BY d.diet_id", args, 1, 0);
    } else if (strcmp(name, "getdietdays") == 0) {
        const char *args[] = { diet };
        named_array(b, "dietdays",
            "SELECT diet_day_no, image FROM dietdays WHERE diet_id = ?1 ORDER BY diet_day_no", args, 1, 0);
    } else if (strcmp(name, "getmeals") == 0) {
        const char *args[] = { diet, day };
        named_array(b, "meals",
            "SELECT r.recipe_id, r.title, dm.meal_id, r.duration, r.image, r.diettype_id, r.vegetarian"
            " FROM dietmeals dm JOIN recipes r USING (recipe_id)"
            " WHERE dm.diet_id = ?1 AND dm.diet_day_no = ?2 ORDER BY dm.meal_id", args, 2, 0);
    } else if (strcmp(name, "getrecipes") == 0) {
        const char *args[] = { meal, search };
        named_array(b, "recipes",
            "SELECT " RECIPE_COLUMNS " FROM recipes r"
            " WHERE (?1 IS NULL OR r.meal_id = ?1) AND (?2 IS NULL OR r.title LIKE '%' || ?2 || '%')"
            " ORDER BY r.title", args, 2, 0);
    } else if (strcmp(name, "getrecipe") == 0) {
        const char *args[] = { recipe };
        sqlite3_stmt *st = prepare("SELECT r.title, r.meal_id, r.recipe_id, r.image, r.duration, r.difficulty,"
                                   " r.kilocalories, r.fat, r.carbohydrates, r.protein FROM recipes r WHERE r.recipe_id = ?1",
                                   args, 1);
        puts_(b, "{\"recipe\":");
        if (st && sqlite3_step(st) == SQLITE_ROW) {
            put_row(b, st);
            puts_(b, "}");
        } else {
            puts_(b, "{}");
        }
        sqlite3_finalize(st);
        puts_(b, ",\"diets\":");
        put_array(b, "SELECT DISTINCT d.diet_id, d.title FROM dietmeals dm JOIN diets d USING (diet_id)"
                     " WHERE dm.recipe_id = ?1 ORDER BY d.diet_id", args, 1, 0);
        puts_(b, ",\"ingredients\":");
        put_ingredients(b, recipe);
        puts_(b, ",\"preparationSteps\":");
        put_array(b, "SELECT description FROM preparation_steps WHERE recipe_id = ?1 ORDER BY step_no", args, 1, 0);
        puts_(b, "}");
    } else if (strcmp(name, "getingredients") == 0) {
        const char *args[] = { recipe, diet, day };
        named_array(b, "ingredients",
            "SELECT " INGREDIENT_COLUMNS " FROM recipe_ingredients ri JOIN ingredients i USING (ingredient_id)"
            " WHERE (?1 IS NOT NULL AND ri.recipe_id = ?1) OR (?1 IS NULL AND ?2 IS NOT NULL AND ri.recipe_id IN"
            " (SELECT recipe_id FROM dietmeals WHERE diet_id = ?2 AND (?3 IS NULL OR diet_day_no = ?3)))"
            " ORDER BY ri.recipe_id, ri.position", args, 3, 0);
    } else if (strcmp(name, "getshoppinglist") == 0) {
        const char *args[] = { diet, day };
        named_array(b, "recipes",
            "SELECT " RECIPE_COLUMNS " FROM dietmeals dm JOIN recipes r USING (recipe_id)"
            " WHERE dm.diet_id = ?1 AND (?2 IS NULL OR dm.diet_day_no = ?2)"
            " ORDER BY dm.diet_day_no, dm.meal_id", args, 2, 1);
    } else {
        /* Unknown query: the name's array, empty. */
        const char *n = strncmp(name, "get", 3) == 0 ? name + 3 : name;
        puts_(b, "{");
        put_json_string(b, n);
        puts_(b, ":[]}");
    }
}

JNIEXPORT jstring JNICALL
Java_de_evlator_schlankfit_sqlite_SQLiteHelper_nativeStartDB(JNIEnv *env, jobject self, jstring dir, jstring name)
{
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    char msg[512];
    snprintf(path, sizeof path, "%s/%s", d, n);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    (*env)->ReleaseStringUTFChars(env, name, n);

    if (db) {
        sqlite3_close(db);
        db = NULL;
    }
    if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL) != SQLITE_OK) {
        snprintf(msg, sizeof msg, "Open DataBase failed: %s", db ? sqlite3_errmsg(db) : "out of memory");
        sqlite3_close(db);
        db = NULL;
        return (*env)->NewStringUTF(env, msg);
    }
    return (*env)->NewStringUTF(env, "Open DataBase OK");
}

JNIEXPORT void JNICALL
Java_de_evlator_schlankfit_sqlite_SQLiteHelper_nativeCloseDB(JNIEnv *env, jobject self)
{
    sqlite3_close(db);
    db = NULL;
}

JNIEXPORT jstring JNICALL
Java_de_evlator_schlankfit_sqlite_SQLiteHelper_nativeGetData(JNIEnv *env, jobject self, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char *query = strdup(k);
    (*env)->ReleaseStringUTFChars(env, key, k);

    params_t p;
    char *q = strchr(query, '?');
    if (q)
        *q++ = 0;
    parse_params(q, &p);

    buf_t b = { 0 };
    answer(&b, query, &p);
    jstring result = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    free(query);
    return result;
}
