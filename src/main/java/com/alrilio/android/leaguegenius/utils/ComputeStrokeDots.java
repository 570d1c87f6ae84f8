package com.alrilio.android.leaguegenius.utils;

import android.text.Html;

/**
 * Builds the stroke marker shown beside a hole's score, from a player's per-hole stroke dots and
 * half-handicap values (both arrays of numbers as text, such as "1.0" as stored from the
 * server's decimals, indexed by the hole within the card).
 * A half handicap of 1 gives "½" and any other non-zero value "+½". Positive dots add one "˙"
 * each without a half and one "•" each with it; negative dots add one "+" each. So dots 2 with
 * half 0 give "˙˙", dots 1 with half 1 give "½•", and dots -1 give "+". A hole past the end of
 * either array, or a missing array (tee rows pass none), gives nothing. combined_dots_by_hole is
 * not part of this rule (it only feeds net scores) and is not read.
 */
public class ComputeStrokeDots {

    private static final String HALF = "&frac12;";
    private static final String PLUS = "&#43;";
    private static final String DOT = "&#729;";
    private static final String BULLET = "&#8226;";

    /**
     * The marker as plain text: the half part first, then the dots, e.g. "+½••".
     */
    public String getDotAtHole(String[] dots_by_hole, String[] half_handicap_by_hole, String[] combined_dots_by_hole, int hole) {
        String[] parts = getDotAtHoleV2(dots_by_hole, half_handicap_by_hole, combined_dots_by_hole, hole);
        return Html.fromHtml(parts[1]).toString() + Html.fromHtml(parts[0]).toString();
    }

    /**
     * The marker split in two HTML strings for separate views: [0] the dots, [1] the half part.
     * Both are "" when there is nothing to show.
     */
    public String[] getDotAtHoleV2(String[] dots_by_hole, String[] half_handicap_by_hole, String[] combined_dots_by_hole, int hole) {
        String dots = "";
        String fractions = "";
        if (dots_by_hole != null && half_handicap_by_hole != null
                && dots_by_hole.length > hole && half_handicap_by_hole.length > hole) {
            int half_handicap_by_hole_int = (int) Double.parseDouble(half_handicap_by_hole[hole]);
            int int_dots_by_hole = 0;
            if (!dots_by_hole[hole].equals("")) {
                int_dots_by_hole = (int) Double.parseDouble(dots_by_hole[hole]);
            }

            if (half_handicap_by_hole_int == 1) {
                fractions = HALF;
            } else if (half_handicap_by_hole_int != 0) {
                fractions = PLUS + HALF;
            }

            if (int_dots_by_hole > 0) {
                for (int i = 0; i < int_dots_by_hole; i++) {
                    dots = dots + (half_handicap_by_hole_int == 0 ? DOT : BULLET);
                }
            } else if (int_dots_by_hole < 0) {
                for (int i = 0; i < -int_dots_by_hole; i++) {
                    dots = dots + PLUS;
                }
            }
        }
        return new String[]{dots, fractions};
    }
}
