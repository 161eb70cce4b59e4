/*
 * Integer resource ids for three fast-scroll dimension values, referenced by constant name.
 */
package androidx.recyclerview;

public final class R$dimen {
    public static final int fastscroll_default_thickness = 2131165446;

    public static final int fastscroll_margin = 2131165447;

    public static final int fastscroll_minimum_range = 2131165448;
}
