/*
 * Mutable holder for a start and end Date, either of which may be null. clone copies each non-null
 * Date, so changing the copy's dates leaves the original unchanged. The two string forms print the
 * dates as text or as epoch milliseconds when both are set, and otherwise fall back to
 * Object.toString.
 */
package com.cylatec.ctfitpro.app.fragments.chart;

import java.util.Date;

public class Date2 implements Cloneable {
    private Date mStartDate;
    private Date mEndDate;
    
    public Date2() {
    }

    public Date2(Date startDate, Date endDate) {
        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        this.mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        this.mEndDate = endDate;
    }

    @Override
    public Object clone() {
        Date2 date2 = null;
        try {
            // super.clone copies the Date references. The next lines replace them with their own
            // copies.
            date2 = (Date2) super.clone();
            if (mStartDate != null) {
                date2.setStartDate((Date) mStartDate.clone());
            }
            if (mEndDate != null) {
                date2.setEndDate((Date) mEndDate.clone());
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is printed and null is returned.
            e.printStackTrace();
        }
        return date2;
    }

    @Override
    public String toString() {
        if (mStartDate != null && mEndDate != null) {
            return String.format("%s ~ %s", mStartDate, mEndDate);
        }
        return super.toString();
    }

    public String toSimpleString() {
        if (mStartDate != null && mEndDate != null) {
            // Epoch milliseconds; for example, a range from 0 to one day later prints "0 ~
            // 86400000".
            return String.format("%d ~ %d", mStartDate.getTime(), mEndDate.getTime());
        }
        return super.toString();
    }

}
