/*
 * Integer resource ids for two dimension values, referenced by these constant names.
 */
package androidx.browser;

public final class R$dimen {
    public static final int browser_actions_context_menu_max_width = 2131165302;

    public static final int browser_actions_context_menu_min_padding = 2131165303;
}
