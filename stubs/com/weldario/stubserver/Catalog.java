/*
 * Part of the app server stand-in (AppServer): the template ("letter paper") and theme catalogue,
 * built from a content folder: templates/<protocol_name>/ (info.json + page files), themes/<theme_id>/
 * (info.json + theme.js), favorite_templates/<template_id>/, and optional notice.json,
 * remind_market.json and collection_<channel>.json. Each folder is served as a real zip of its files. An empty folder is
 * first seeded with a few small templates and one theme. A font asked for, fonts/<name>.zip, is a zip of <name>.ttf: a
 * copy of the first TrueType font under this machine's /usr/share/fonts.
 */
package com.weldario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Catalog {
    private final File dir;
    private final Map<String, File> files = new HashMap<String, File>();
    private final Map<String, JsonObject> templates = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> themes = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> favoriteTemplates = new LinkedHashMap<String, JsonObject>();
    private String root = "";

    Catalog(File dir) throws IOException {
        this.dir = dir;
        if (!new File(dir, "templates").isDirectory()) seed();
        load("templates", templates, "protocol_name");
        load("themes", themes, "theme_id");
        load("favorite_templates", favoriteTemplates, "template_id");
    }

    private void seed() throws IOException {
        template("TheWhite", "{\"template_id\":\"1\",\"type_name\":\"Plain\",\"template_name\":\"White\",\"order\":\"1\",\"lock\":\"0\"}");
        template("Grid", "{\"template_id\":\"1\",\"type_name\":\"Plain\",\"template_name\":\"Grid\",\"order\":\"2\",\"lock\":\"0\"}");
        template("Starry", "{\"template_id\":\"2\",\"type_name\":\"Art\",\"template_name\":\"Starry\",\"order\":\"1\",\"lock\":\"1\"}");
        template("TravelDay", "{\"template_id\":\"3\",\"type_name\":\"Travel\",\"template_name\":\"Travel day\",\"order\":\"1\",\"lock\":\"0\",\"theme_id\":\"travel\"}");
        write("themes/travel/info.json", "{\"theme_name\":\"Travel\",\"theme_desc\":\"Notes from the road\",\"letter_paper\":\"TravelDay\",\"order\":1}");
        write("themes/travel/theme.js", "var theme = {id: 'travel'};\n");
        write("favorite_templates/1/info.json", "{\"update\":\"1\"}");
        write("favorite_templates/1/index.html", page("Favourite"));
    }

    private void template(String name, String info) throws IOException {
        write("templates/" + name + "/info.json", info);
        write("templates/" + name + "/index.html", page(name));
    }

    private static String page(String name) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><div id=\"content\"></div></body></html>\n";
    }

    private void write(String path, String content) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
    }

    /** Each sub-folder with an info.json becomes an entry keyed by its name, with its zip. */
    private void load(String kind, Map<String, JsonObject> into, String key) throws IOException {
        File[] subs = new File(dir, kind).listFiles();
        if (subs == null) return;
        Arrays.sort(subs);
        File zips = new File(dir, ".zips");
        zips.mkdirs();
        for (File sub : subs) {
            File info = new File(sub, "info.json");
            if (!info.isFile()) continue;
            JsonObject o = AppServer.GSON.fromJson(new String(Files.readAllBytes(info.toPath()), "UTF-8"), JsonObject.class);
            o.addProperty(key, sub.getName());
            File zip = new File(zips, kind + "-" + sub.getName() + ".zip");
            zip(sub, zip);
            files.put(kind + "/" + sub.getName() + ".zip", zip);
            o.addProperty("size", String.valueOf(zip.length()));
            File js = new File(sub, "theme.js");
            if (js.isFile()) files.put(kind + "/" + sub.getName() + "/theme.js", js);
            into.put(sub.getName(), o);
        }
    }

    private static void zip(File folder, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] list = folder.listFiles();
            Arrays.sort(list);
            for (File f : list) {
                if (!f.isFile()) continue;
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    void setRoot(String root) {
        this.root = root;
    }

    File file(String path) throws IOException {
        return path.startsWith("fonts/") ? font(path.substring(6)) : files.get(path);
    }

    private File font(String zipName) throws IOException {
        File zip = new File(dir, ".zips/fonts-" + zipName);
        try (Stream<Path> all = Files.walk(Paths.get("/usr/share/fonts"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(zipName.replace(".zip", ".ttf")));
            out.write(Files.readAllBytes(all.filter(f -> f.toString().endsWith(".ttf")).sorted().findFirst().get()));
            out.closeEntry();
        }
        return zip;
    }

    private String url(String path) {
        return root + "/file/" + path;
    }

    private JsonObject templateItem(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("down_url", url("templates/" + t.get("protocol_name").getAsString() + ".zip"));
        String theme = t.has("theme_id") ? t.get("theme_id").getAsString() : "";
        if (themes.containsKey(theme)) o.addProperty("down_js", url("themes/" + theme + "/theme.js"));
        return o;
    }

    /** {"items": the templates (of one theme when given), "configuer": one category per template_id}. */
    JsonObject templates(String themeId) {
        JsonArray items = new JsonArray(), config = new JsonArray();
        Map<String, String> categories = new LinkedHashMap<String, String>();
        for (JsonObject t : templates.values()) {
            String theme = t.has("theme_id") ? t.get("theme_id").getAsString() : "";
            if (themeId != null && !themeId.equals(theme)) continue;
            items.add(templateItem(t));
            categories.put(t.get("template_id").getAsString(), t.has("type_name") ? t.get("type_name").getAsString() : "");
        }
        for (Map.Entry<String, String> c : categories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", c.getKey());
            o.addProperty("name", c.getValue());
            o.addProperty("virtual", 0);
            config.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.add("configuer", config);
        return out;
    }

    JsonObject template(String name) throws AppServer.Refusal {
        if (!templates.containsKey(name)) throw new AppServer.Refusal(1, "no template " + name);
        return templateItem(templates.get(name));
    }

    JsonArray themes() {
        JsonArray out = new JsonArray();
        for (JsonObject t : themes.values()) {
            JsonObject o = t.deepCopy();
            String paper = o.has("letter_paper") ? o.get("letter_paper").getAsString() : "";
            o.addProperty("down_url", templates.containsKey(paper) ? url("templates/" + paper + ".zip") : "");
            o.addProperty("down_js", url("themes/" + t.get("theme_id").getAsString() + "/theme.js"));
            out.add(o);
        }
        return out;
    }

    JsonArray favoriteTemplates() {
        JsonArray out = new JsonArray();
        for (JsonObject t : favoriteTemplates.values()) {
            JsonObject o = t.deepCopy();
            o.addProperty("down_url", url("favorite_templates/" + t.get("template_id").getAsString() + ".zip"));
            out.add(o);
        }
        return out;
    }

    /** notice.json ({"notice":{url, img, date, num}}); an img that names a picture in the folder is served, as its URL. */
    JsonElement notice() throws AppServer.Refusal, IOException {
        File f = new File(dir, "notice.json");
        if (!f.isFile()) throw new AppServer.Refusal(1, "no notice");
        JsonObject o = AppServer.GSON.fromJson(new String(Files.readAllBytes(f.toPath()), "UTF-8"), JsonObject.class);
        JsonObject notice = o.getAsJsonObject("notice");
        File img = new File(dir, notice.has("img") ? notice.get("img").getAsString() : "");
        if (img.isFile()) {
            files.put("notice/" + img.getName(), img);
            notice.addProperty("img", url("notice/" + img.getName()));
        }
        return o;
    }

    /** The reminder market (remind_market.json: [{title, content, thumbnail, templateid, remind_info:[...]}]). */
    JsonElement remindMarket() throws AppServer.Refusal, IOException {
        File f = new File(dir, "remind_market.json");
        if (!f.isFile()) throw new AppServer.Refusal(1, "no remind market");
        return AppServer.GSON.fromJson(new String(Files.readAllBytes(f.toPath()), "UTF-8"), JsonElement.class);
    }

    JsonElement collectionConfig(String channel) throws IOException {
        File f = new File(dir, "collection_" + channel + ".json");
        return f.isFile() ? AppServer.GSON.fromJson(new String(Files.readAllBytes(f.toPath()), "UTF-8"), JsonElement.class) : new JsonArray();
    }
}
