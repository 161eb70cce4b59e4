/*
 * One-attribute table: the array holds a single attribute id, read at index 0.
 */
package androidx.swiperefreshlayout;

public final class R$styleable {
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;

    public static final int[] SwipeRefreshLayout = {2130969515};
}
