/*
 * Describes a change in a skill's progress: the level, the point range from minPoint to maxPoint,
 * the points achieved and the points just added, plus an optional title and SkillType. The
 * five-argument constructor leaves title and skillType null, while the seven-argument one sets
 * everything. minPoint has a getter but no setter, so it can only be set through a constructor.
 */
package com.application.xeropan.models;

public class ProgressChangeVM {
    private int level;
    private int minPoint;
    private int maxPoint;
    private int achievedPoint;
    private int plusPoint;
    private String title;
    private SkillType skillType;

    public ProgressChangeVM() {
    }

    /**
     * No ordering between minPoint, achievedPoint and maxPoint is checked.
     */
    public ProgressChangeVM(int level, int minPoint, int maxPoint, int achievedPoint, int plusPoint) {
        this.level = level;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.achievedPoint = achievedPoint;
        this.plusPoint = plusPoint;
    }
    public ProgressChangeVM(int level, int minPoint, int maxPoint, int achievedPoint, int plusPoint,String title,SkillType skillType) {
        this.level = level;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.achievedPoint = achievedPoint;
        this.plusPoint = plusPoint;
        this.title = title;
        this.skillType = skillType;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public int getAchievedPoint() {
        return achievedPoint;
    }

    public void setAchievedPoint(int achievedPoint) {
        this.achievedPoint = achievedPoint;
    }

    public int getPlusPoint() {
        return plusPoint;
    }

    public void setPlusPoint(int plusPoint) {
        this.plusPoint = plusPoint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SkillType getSkillType() {
        return skillType;
    }

    public void setSkillType(SkillType skillType) {
        this.skillType = skillType;
    }

    public int getMinPoint() {
        return minPoint;
    }

    /**
     * Lists every field in declaration order. With level 2 and points 0, 100, 40 and 10 from the
     * five-argument constructor, it gives ProgressChangeVM{level=2, minPoint=0, maxPoint=100,
     * achievedPoint=40, plusPoint=10, title='null', skillType=null}.
     */
    @Override
    public String toString() {
        return "ProgressChangeVM{" +
                "level=" + level +
                ", minPoint=" + minPoint +
                ", maxPoint=" + maxPoint +
                ", achievedPoint=" + achievedPoint +
                ", plusPoint=" + plusPoint +
                ", title='" + title + '\'' +
                ", skillType=" + skillType +
                '}';
    }

    /**
     * The five skills a progress change can refer to.
     */
    public enum SkillType{
        WRITING,
        READING,
        SPEAKING,
        LISTENING,
        VOCABULARY
    }

}
