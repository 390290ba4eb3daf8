/*
 * Holds a fixed catalogue of interest labels in named sections, a flattened set of every label
 * built from it for membership checks, and a constant MAX of 15. [shared] keeps only the entries
 * of one list that also appear in the other.
 */
package com.fensalia.core.util

/**
 * The interests a profile can list, grouped by section; [all] is every label in one set.
 */
object Interests {

    /**
     * Each pair is a section title and its labels, and any code that iterates this list sees
     * sections and labels in the order written here.
     */
    val groups: List<Pair<String, List<String>>> = listOf(
        "Outdoors" to listOf(
            "Hiking", "Nature walks", "Fishing", "Camping", "Hunting", "Gardening",
            "Boating", "Kayaking", "Canoeing", "Swimming", "Biking", "Running",
        ),
        "Wheels" to listOf(
            "E-bikes", "E-skateboards", "Scooters", "Rollerblading",
        ),
        "Games" to listOf(
            "Video games", "VR", "Board games", "Card games", "Pool / darts",
            "Bowling", "Trivia nights",
        ),
        "Music & arts" to listOf(
            "Live music", "Concerts", "Karaoke", "Dancing", "Painting / drawing",
            "Photography", "Writing", "Crafts",
        ),
        "Food & drink" to listOf(
            "Cooking", "BBQ / grilling", "Trying restaurants", "Coffee", "Craft beer", "Wine",
        ),
        "Sports" to listOf(
            "Football", "Basketball", "Baseball", "Hockey", "Soccer", "Volleyball",
            "Golf", "Gym / fitness", "Yoga", "Martial arts",
        ),
        "Screen" to listOf(
            "Movies", "TV series", "Anime", "Horror", "Sci-fi", "Comedy",
        ),
        "Making things" to listOf(
            "Cars / trucks", "Motorcycles", "Woodworking", "3D printing",
            "DIY / home projects", "Tech / computers",
        ),
        "Life" to listOf(
            "Pets / dogs", "Cats", "Faith / church", "Volunteering", "Parenting",
            "Travel", "Road trips", "Reading", "Podcasts",
        ),
    )

    /**
     * Derived from groups when the object initializes, so a label added to a section appears here
     * with no other edit; toSet also collapses a label repeated across sections.
     */
    val all: Set<String> = groups.flatMap { it.second }.toSet()

    const val MAX = 15

    /** The interests two users have in common, in `a`'s order. */
    fun shared(a: List<String>, b: List<String>): List<String> = a.filter { it in b }
}
