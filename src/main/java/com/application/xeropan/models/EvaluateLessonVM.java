/*
 * Carries a lesson's result: stars earned, maximum and achieved points, and coins won. The fields
 * are boxed Integers, so any of them may be null, and unboxing a null into an int throws
 * NullPointerException. The only constructor takes all four values; there is no no-arg form.
 */
package com.application.xeropan.models;

public class EvaluateLessonVM {
    private Integer starNumber;
    private Integer maxPoints;
    private Integer achievedPoints;
    private Integer achievedCoins;

    /**
     * Stores the four values as given with no range or null check, so achievedPoints above
     * maxPoints is kept.
     */
    public EvaluateLessonVM(Integer starNumber, Integer maxPoints, Integer achievedPoints, Integer achievedCoins) {
        this.starNumber = starNumber;
        this.maxPoints = maxPoints;
        this.achievedPoints = achievedPoints;
        this.achievedCoins = achievedCoins;
    }


    public Integer getStarNumber() {
        return starNumber;
    }

    public void setStarNumber(Integer starNumber) {
        this.starNumber = starNumber;
    }

    public Integer getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(Integer maxPoints) {
        this.maxPoints = maxPoints;
    }

    public Integer getAchievedPoints() {
        return achievedPoints;
    }

    public void setAchievedPoints(Integer achievedPoints) {
        this.achievedPoints = achievedPoints;
    }

    public Integer getAchievedCoins() {
        return achievedCoins;
    }

    public void setAchievedCoins(Integer achievedCoins) {
        this.achievedCoins = achievedCoins;
    }


}
