/*
 * Immutable record of one store, filled through a ten-argument constructor whose parameters are
 * all strings, so their order must match exactly. Getters expose the id, name, address, time, logo
 * URL, category id and sub value.
 */
package in.co.fenlavio.vendor.naby;

public class ListStore {
    /**
     * Values are stored as given, including null or empty strings; nothing is checked or
     * converted.
     */
    private String s_id, s_name, s_add, offer, s_time, logo_url, otime, ctime, cat_id, sub;

    public ListStore(String s_id, String s_name, String s_add, String offer, String s_time, String logo_url, String otime, String ctime, String cat_id, String sub) {
        this.s_id = s_id;
        this.s_name = s_name;
        this.s_add = s_add;
        this.offer = offer;
        this.s_time = s_time;
        this.logo_url = logo_url;
        this.otime = otime;
        this.ctime = ctime;
        this.cat_id = cat_id;
        this.sub = sub;
    }

    public String getS_id() {
        return s_id;
    }

    public String getS_name() {
        return s_name;
    }

    public String getS_add() {
        return s_add;
    }

    public String getS_time() {
        return s_time;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getSub() {
        return sub;
    }
}
