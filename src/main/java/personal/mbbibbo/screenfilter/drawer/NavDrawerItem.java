/*
 * Value object for one drawer row, holding its title and an icon resource id; the counter flag and
 * the count are fixed at false and "0", so every row reports a hidden counter.
 */
package personal.mbbibbo.screenfilter.drawer;

/**
 * One row of the navigation drawer: a title and an icon (a drawable resource id). The counter
 * that DrawerListAdapter can show beside the title stays hidden for these rows.
 */
public class NavDrawerItem {

    private final String title;
    private final int icon;
    /**
     * The same for every instance: no constructor or setter changes it.
     */
    private final boolean counterVisible = false;
    private final String count = "0";

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCounterVisible() {
        return counterVisible;
    }

    public String getCount() {
        return count;
    }
}
