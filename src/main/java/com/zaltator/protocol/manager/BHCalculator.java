/*
 * Turns raw activity totals into completion ratios against daily goals read from BHDataManager. A
 * target of zero gives 0 rather than a division by zero, and ratios are not capped, so 12000 steps
 * against 10000 gives 1.2.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHDataManager;

public class BHCalculator
{
    public static float calcStepCompletionRate(int step)
    {
        int stepTarget = BHDataManager.getInstance().userInfoExtension.bhUserSreachModel.steponceday;
        if (stepTarget == 0)
        {
            return 0f;
        }
        return (float) step / stepTarget;
    }

    public static float calcCalorieCompletionRate(int calorie)
    {
        int calorieTarget = BHDataManager.getInstance().userInfoExtension.bhUserSreachModel.calorieonceday;
        if (calorieTarget == 0)
        {
            return 0f;
        }

        return (float) calorie / calorieTarget;
    }

    /**
     * Divides by the target summed over day days: 3000 over 2 days with a 2000 target gives 3000 /
     * 4000 = 0.75.
     */
    public static float calcCalorieCompletionRate(int calorie, int day)
    {
        int calorieTarget = BHDataManager.getInstance().userInfoExtension.bhUserSreachModel.calorieonceday;
        if (calorieTarget == 0 || day == 0)
        {
            return 0f;
        }

        return (float) calorie / (day * calorieTarget);
    }

    public static float calcSportCompletionRate(int sport, int sportTarget)
    {
        if (sportTarget < 1)
        {
            return 0f;
        }
        return (float) sport / sportTarget;
    }

    public static float transformDistance(int distance)
    {
        // Scales by 0.01, so 1234 becomes 12.34.
        return distance * 0.01f;
    }
}
