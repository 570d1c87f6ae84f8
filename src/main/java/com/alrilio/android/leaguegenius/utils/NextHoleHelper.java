package com.alrilio.android.leaguegenius.utils;

import com.alrilio.android.leaguegenius.provider.GeniusModel;

import java.util.List;

/**
 * Works out which hole a foursome should score next. Holes are score-array indices, as in the
 * lists from computeAvailableHoles.
 */
public class NextHoleHelper {

    private NextHoleHelper() {
    }

    /**
     * A saved lastHoleMobile (0 means none) is used when it is one of the available holes.
     * Otherwise this is the first available hole without a score, scanning from the shotgun hole
     * (1-based position in availableHoles) to the end and then wrapping to the start. When every
     * hole already has a score it falls back to the entry at position shotgunHole, or at
     * shotgunHole - 9 when shotgunHole is past the end of the list.
     */
    public static int recomputeCurrentHole(List<Integer> availableHoles, int lastHoleMobile, int shotgunHole, GeniusModel.Player[] mPlayers) {
        if (availableHoles.size() > 0 && lastHoleMobile != 0 && availableHoles.contains(lastHoleMobile)) {

            int lastHolePosition = availableHoles.indexOf(lastHoleMobile);
            if (lastHolePosition == availableHoles.size()) {
                return 0;
            }
            return availableHoles.get(lastHolePosition);
        }
        // first hole without scores, starting at the shotgun hole and wrapping around to the start
        for (int i = shotgunHole - 1; i < availableHoles.size(); i++) {
            if (checkScores(availableHoles.get(i), mPlayers) == 0) {
                return availableHoles.get(i);
            }
        }
        for (int j = 0; j < shotgunHole - 1; j++) {
            if (checkScores(availableHoles.get(j), mPlayers) == 0) {
                return availableHoles.get(j);
            }
        }
        // Reached only when every available hole already has a score.
        if ((shotgunHole) > availableHoles.size()) {
            return availableHoles.get(shotgunHole - 10);
        } else {
            return availableHoles.get(shotgunHole - 1);
        }
    }

    /**
     * Counts the players with a real score at this index. Both 0 and -1 count as no score; -3
     * counts as a score.
     */
    private static int checkScores(Integer integer, GeniusModel.Player[] mPlayers) {
        int score = 0;
        for (GeniusModel.Player player : mPlayers) {
            String s = Integer.toString(player.scores[integer]);
            if (s != null && !s.equals("") && !s.equals("0") && !s.equals("-1")) {
                score++;
            }
        }
        return score;
    }
}
