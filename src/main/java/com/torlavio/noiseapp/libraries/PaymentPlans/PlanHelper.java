/*
 * Maps a user's plan to a PaymentPlan and wraps its checks. getPlan throws InvalidPlanException
 * when the user has no plan, and returns null for any plan name other than the personal diary one.
 * The wrappers turn the exception into false or null.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import android.content.Context;
import android.util.Log;

import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.Plan;
import com.torlavio.noiseapp.models.User;

public class PlanHelper {

    public static Plan getDefaultPlan() {
        return Config.PLANS.PersonalDiary.getPlan();
    }

    public static boolean hasUserPlanExpired(Context context, User user) {
        try {
            PaymentPlan planObject = PlanHelper.getPlan(context, user);
            return planObject.hasExpired();
        } catch (InvalidPlanException e)  {
            Log.d("PaymentPlan", e.toString());
            // A user with no plan is treated as not expired.
            return false;
        }
    }

    public static PaymentPlan getPlan(Context context, User user) throws InvalidPlanException {
        Plan plan = user.getPlan();

        if (plan == null) {
            throw new InvalidPlanException("No Payment Plan found.");
        }

        if (plan.getName().equals(Config.PLANS.PersonalDiary.getPlan().getName())) {
            return new PersonalDiaryPlan(context, user);
        } else {
            return null;
        }
    }

    public static String getFormattedReportCount(Context context, User user) {
        try {
            PaymentPlan planObject = PlanHelper.getPlan(context, user);

            // Formats used over maximum reports; for example, 3 used of 10 gives 3/10.
            return Integer.toString(planObject.getUsedReports()) + "/" + Integer.toString(planObject.getMaxReports());
        } catch (InvalidPlanException e)  { }

        return null;
   }

   public static PaymentTransaction getPaymentTransaction(Context context, User user) {
        try {
            // Catching every exception also covers a missing plan and an unknown plan name, both
            // of which give null.
            return getPlan(context, user).getPaymentTransaction();
        } catch (Exception e) {
            return null;
        }
   }

    public static class InvalidPlanException extends Exception {
        public InvalidPlanException(String message) {
            super(message);
        }
    }
}
