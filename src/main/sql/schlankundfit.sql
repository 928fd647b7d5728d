-- The bundled database: schema and German sample data. The build turns this file into the
-- SQLite asset "schlankundfit" (scripts/android-build.sh), which the native library sqlitedb reads.
-- Images are paths below the image server's width folder.

CREATE TABLE diettypes (diettype_id INTEGER PRIMARY KEY, title TEXT NOT NULL, title_plural TEXT NOT NULL, image TEXT);
CREATE TABLE diets (diet_id INTEGER PRIMARY KEY, diettype_id INTEGER NOT NULL REFERENCES diettypes, title TEXT NOT NULL, image TEXT);
CREATE TABLE dietdays (diet_id INTEGER NOT NULL REFERENCES diets, diet_day_no INTEGER NOT NULL, image TEXT,
    PRIMARY KEY (diet_id, diet_day_no));
-- meal_id: 1 breakfast, 2 lunch, 3 dinner, 4 snack; in a diet day the snacks sit in slots 5 (morning) and 6 (afternoon)
CREATE TABLE recipes (recipe_id INTEGER PRIMARY KEY, title TEXT NOT NULL, meal_id INTEGER NOT NULL, duration INTEGER NOT NULL,
    difficulty TEXT, kilocalories INTEGER, fat TEXT, carbohydrates TEXT, protein TEXT, image TEXT,
    diettype_id INTEGER REFERENCES diettypes, vegetarian INTEGER NOT NULL DEFAULT 0);
CREATE TABLE dietmeals (diet_id INTEGER NOT NULL, diet_day_no INTEGER NOT NULL, meal_id INTEGER NOT NULL,
    recipe_id INTEGER NOT NULL REFERENCES recipes, PRIMARY KEY (diet_id, diet_day_no, meal_id));
CREATE TABLE ingredients (ingredient_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
-- quantity per person, "." as decimal point, "" for none; unit "-" for none
CREATE TABLE recipe_ingredients (recipe_id INTEGER NOT NULL REFERENCES recipes, ingredient_id INTEGER NOT NULL REFERENCES ingredients,
    quantity TEXT NOT NULL, unit TEXT NOT NULL, position INTEGER NOT NULL);
CREATE TABLE preparation_steps (recipe_id INTEGER NOT NULL REFERENCES recipes, step_no INTEGER NOT NULL, description TEXT NOT NULL);

INSERT INTO diettypes VALUES
 (1, 'Schnelle Diät', 'Schnelle Diäten', 'dietgroups/schnell.png'),
 (2, 'Vegetarische Diät', 'Vegetarische Diäten', 'dietgroups/vegetarisch.png');

INSERT INTO diets VALUES
 (1, 1, '7-Tage-Stoffwechseldiät', 'diets/stoffwechsel.png'),
 (2, 1, '3-Tage-Blitzdiät', 'diets/blitz.png'),
 (3, 2, 'Vegetarische Wochenenddiät', 'diets/wochenende.png');

INSERT INTO recipes VALUES
 (1, 'Haferflocken mit Beeren', 1, 10, 'leicht', 320, '6.5', '52', '11', 'recipes/haferflocken.png', 2, 1),
 (2, 'Vollkornbrot mit Kräuterquark', 1, 5, 'leicht', 280, '4', '38', '18', NULL, 2, 1),
 (3, 'Rührei mit Schnittlauch', 1, 10, 'leicht', 250, '16', '3', '20', 'recipes/ruehrei.png', 2, 1),
 (4, 'Hähnchenbrust mit Ofengemüse', 2, 35, 'mittel', 420, '12', '25', '45', 'recipes/haehnchen.png', 1, 0),
 (5, 'Gemüsecurry mit Reis', 2, 30, 'mittel', 480, '14', '70', '12', 'recipes/curry.png', 2, 1),
 (6, 'Linsensuppe', 2, 45, 'leicht', 390, '7', '55', '24', NULL, 2, 1),
 (7, 'Lachs mit Kartoffeln', 2, 25, 'mittel', 520, '22', '40', '35', 'recipes/lachs.png', 1, 0),
 (8, 'Tomatensalat mit Mozzarella', 3, 10, 'leicht', 310, '22', '8', '17', 'recipes/tomatensalat.png', 2, 1),
 (9, 'Putenstreifen auf Blattsalat', 3, 20, 'leicht', 290, '9', '10', '38', NULL, 1, 0),
 (10, 'Zucchini-Omelett', 3, 15, 'leicht', 270, '17', '6', '21', NULL, 2, 1),
 (11, 'Apfel mit Mandeln', 4, 2, 'leicht', 150, '8', '16', '4', NULL, 2, 1),
 (12, 'Joghurt mit Honig', 4, 3, 'leicht', 140, '4', '20', '7', 'recipes/joghurt.png', 2, 1),
 (13, 'Gemüsesticks mit Dip', 4, 10, 'leicht', 110, '5', '11', '6', NULL, 2, 1);

INSERT INTO ingredients VALUES
 (1, 'Haferflocken'), (2, 'Heidelbeeren'), (3, 'Milch'), (4, 'Magerquark'), (5, 'Vollkornbrot'),
 (6, 'Eier'), (7, 'Schnittlauch'), (8, 'Hähnchenbrust'), (9, 'Zucchini'), (10, 'Paprika'),
 (11, 'Olivenöl'), (12, 'Reis'), (13, 'Currypaste'), (14, 'Kokosmilch'), (15, 'Rote Linsen'),
 (16, 'Karotten'), (17, 'Zwiebel'), (18, 'Lachsfilet'), (19, 'Kartoffeln'), (20, 'Tomaten'),
 (21, 'Mozzarella'), (22, 'Basilikum'), (23, 'Putenbrust'), (24, 'Blattsalat'), (25, 'Apfel'),
 (26, 'Mandeln'), (27, 'Naturjoghurt'), (28, 'Honig'), (29, 'Gurke'), (30, 'Salz und Pfeffer');

INSERT INTO recipe_ingredients VALUES
 (1, 1, '50', 'g', 1), (1, 2, '80', 'g', 2), (1, 3, '150', 'ml', 3),
 (2, 5, '2', 'Scheiben', 1), (2, 4, '100', 'g', 2), (2, 7, '1', 'EL', 3), (2, 30, '', '-', 4),
 (3, 6, '2', '-', 1), (3, 3, '30', 'ml', 2), (3, 7, '1', 'EL', 3), (3, 30, '', '-', 4),
 (4, 8, '150', 'g', 1), (4, 9, '0.5', '-', 2), (4, 10, '1', '-', 3), (4, 11, '1', 'EL', 4), (4, 30, '', '-', 5),
 (5, 12, '60', 'g', 1), (5, 13, '1', 'TL', 2), (5, 14, '100', 'ml', 3), (5, 10, '1', '-', 4), (5, 9, '0.5', '-', 5), (5, 17, '0.5', '-', 6),
 (6, 15, '80', 'g', 1), (6, 16, '2', '-', 2), (6, 17, '1', '-', 3), (6, 11, '1', 'TL', 4), (6, 30, '', '-', 5),
 (7, 18, '150', 'g', 1), (7, 19, '200', 'g', 2), (7, 11, '1', 'TL', 3), (7, 30, '', '-', 4),
 (8, 20, '3', '-', 1), (8, 21, '0.5', 'Kugel', 2), (8, 22, '5', 'Blätter', 3), (8, 11, '1', 'EL', 4),
 (9, 23, '120', 'g', 1), (9, 24, '100', 'g', 2), (9, 20, '1', '-', 3), (9, 11, '1', 'EL', 4), (9, 30, '', '-', 5),
 (10, 6, '2', '-', 1), (10, 9, '0.5', '-', 2), (10, 17, '0.5', '-', 3), (10, 30, '', '-', 4),
 (11, 25, '1', '-', 1), (11, 26, '15', 'g', 2),
 (12, 27, '150', 'g', 1), (12, 28, '1', 'TL', 2),
 (13, 16, '1', '-', 1), (13, 29, '0.5', '-', 2), (13, 10, '0.5', '-', 3), (13, 4, '50', 'g', 4);

INSERT INTO preparation_steps VALUES
 (1, 1, 'Haferflocken mit der Milch aufkochen und kurz quellen lassen. '), (1, 2, 'Mit den Beeren bestreuen.'),
 (2, 1, 'Quark mit Schnittlauch, Salz und Pfeffer verrühren und auf das Brot streichen.'),
 (3, 1, 'Eier mit Milch verquirlen und in einer Pfanne bei mittlerer Hitze stocken lassen. '), (3, 2, 'Mit Schnittlauch bestreuen.'),
 (4, 1, 'Gemüse würfeln, mit Öl mischen und 25 Minuten bei 200 °C backen. '), (4, 2, 'Hähnchenbrust von beiden Seiten braten und mit dem Gemüse servieren.'),
 (5, 1, 'Reis garen. '), (5, 2, 'Zwiebel und Gemüse anbraten, Currypaste und Kokosmilch zugeben und 10 Minuten köcheln lassen.'),
 (6, 1, 'Zwiebel und Karotten in Öl andünsten. '), (6, 2, 'Linsen und 500 ml Wasser zugeben und 20 Minuten köcheln lassen.'),
 (7, 1, 'Kartoffeln kochen. '), (7, 2, 'Lachs in Öl braten und mit den Kartoffeln anrichten.'),
 (8, 1, 'Tomaten und Mozzarella in Scheiben schneiden, mit Basilikum und Öl anrichten.'),
 (9, 1, 'Putenstreifen braten und auf Salat und Tomaten anrichten.'),
 (10, 1, 'Zucchini und Zwiebel anbraten, verquirlte Eier darübergeben und stocken lassen.'),
 (11, 1, 'Apfel in Spalten schneiden und mit den Mandeln essen.'),
 (12, 1, 'Joghurt mit Honig beträufeln.'),
 (13, 1, 'Gemüse in Stifte schneiden und mit dem Quark als Dip servieren.');

-- days: diet 1 has 7, diet 2 has 3, diet 3 has 2
WITH RECURSIVE n(d) AS (SELECT 1 UNION ALL SELECT d + 1 FROM n WHERE d < 7)
INSERT INTO dietdays SELECT diets.diet_id, n.d, diets.image FROM diets, n
 WHERE n.d <= CASE diets.diet_id WHEN 1 THEN 7 WHEN 2 THEN 3 ELSE 2 END;

-- five meals a day, taken in turn from each meal's recipes; the vegetarian diet uses vegetarian recipes only
INSERT INTO dietmeals SELECT diet_id, diet_day_no, 1, 1 + (diet_day_no - 1) % 3 FROM dietdays;
INSERT INTO dietmeals SELECT diet_id, diet_day_no, 5, 11 + (diet_day_no - 1) % 3 FROM dietdays;
INSERT INTO dietmeals SELECT diet_id, diet_day_no, 2,
 CASE WHEN diet_id = 3 THEN 5 + (diet_day_no - 1) % 2 ELSE 4 + (diet_day_no + diet_id) % 4 END FROM dietdays;
INSERT INTO dietmeals SELECT diet_id, diet_day_no, 6, 11 + diet_day_no % 3 FROM dietdays;
INSERT INTO dietmeals SELECT diet_id, diet_day_no, 3,
 CASE WHEN diet_id = 3 THEN 8 + 2 * ((diet_day_no - 1) % 2) ELSE 8 + (diet_day_no - 1) % 3 END FROM dietdays;
