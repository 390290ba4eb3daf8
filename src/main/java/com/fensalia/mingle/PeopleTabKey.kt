package com.fensalia.mingle

// Maps a person to the uid of their profile.
internal object PeopleTabKey : (Person) -> Any {
    override fun invoke(person: Person): Any = person.profile.uid
}
