/*
 * Pairs a design's colour map with optional CSS that is put in front of HTML fragments before they
 * are shown.
 */
package com.zenmebex.android.data.configuration;

/**
 * The look of the app or of a gathering: its colours, and the CSS its HTML fragments are shown
 * with.
 */
public class Design {
    ColorMap colors = new ColorMap();
    String fragment_styles;

    public ColorMap getColors() {
        return colors;
    }

    /**
     * Puts the design's styles in front of an HTML fragment, so it shows in the design's fonts and
     * colours. Without styles the fragment is returned as it is.
     */
    public String prependFragmentStyles(String html) {
        if (fragment_styles == null) {
            return html;
        }
        // Example: styles "p{color:red}" and html "<p>Hi</p>" give
        // "<style>p{color:red}</style><p>Hi</p>".
        return "<style>" + fragment_styles + "</style>" + html;
    }
}
