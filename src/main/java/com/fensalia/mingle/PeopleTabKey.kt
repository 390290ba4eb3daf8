package com.fensalia.mingle

// Maps a person to the uid of their profile.
internal object PeopleTabKey : kotlin.Function1<Person, Any> {
    override fun invoke(it: Person): Any = it.profile.uid
}
