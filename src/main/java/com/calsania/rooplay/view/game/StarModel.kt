/*
 * Pairs a star id with a count for the game screen, and both values are fixed once it is built.
 * Equality and hashing use both fields, so two models match only when id and count both agree.
 */
package com.calsania.rooplay.view.game

class StarModel
{
    private var starId: String
    private var count: Int

    constructor(id: String, count: Int){
        this.starId = id
        this.count = count
    }

    fun getCount(): Int {
        return count;
    }

    fun getId(): String {
        return starId;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this.javaClass != other.javaClass) return false
        val starModel = other as StarModel
        return count == starModel.count && starId == starModel.starId
    }

    override fun hashCode(): Int {
        var result = starId.hashCode()
        // For example, the id "a" with count 3 gives 31 * "a".hashCode() + 3, and any equal model
        // gives the same value.
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "StarModel(id=$starId, count=$count)"
    }
}
