package za.co.sylario.netstar.safeandsound.utility;

import java.util.Locale;

import za.co.sylario.netstar.safeandsound.model.DriverScore;

/**
 * Recalculates and formats driver scores.
 */
public class DriverScoreUtility
{
    /**
     * Sets Score to the weighted average of the category scores and returns the same object.
     * Categories without a score or weight are skipped; with no weight at all Score is kept.
     */
    public static DriverScore calculateNewDriverScore(DriverScore driverScore)
    {
        if (driverScore == null || driverScore.getCategories() == null)
            return driverScore;

        double weightedTotal = 0;
        double totalWeight = 0;
        for (DriverScore.Category category : driverScore.getCategories())
        {
            if (category.getScore() == null || category.getWeight() == null)
                continue;
            weightedTotal += category.getScore() * category.getWeight();
            totalWeight += category.getWeight();
        }

        if (totalWeight > 0)
            driverScore.setScore(weightedTotal / totalWeight);

        return driverScore;
    }

    /**
     * Whole percent, e.g. 78.6 gives "79". A null score gives "0".
     */
    public static String formatDriverScore(Double score)
    {
        return String.format(Locale.US, "%.0f", score == null ? 0d : score);
    }
}
