/*
 * Compose screens for the Friends app: profile editing, the five-tab home (People, Hangouts,
 * Chats, Me and the lounge), a person's page, one-to-one and group chats, and making and viewing
 * hangouts. Each screen keeps its own remembered state, loads in a LaunchedEffect keyed on its
 * inputs, and shows a loading or error text until the data arrives. Writes such as saving, saying
 * hi and hangout changes go to small function objects launched in the screen's coroutine scope.
 * These receive the screen's MutableState holders and write results back into them, and reload
 * counters in state make the load effect run again after a change.
 */
package com.fensalia.mingle

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.location.LocationHelper
import com.fensalia.core.media.MainPhotoWords
import com.fensalia.core.media.OwnerMedia
import com.fensalia.core.media.PictureBot
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.ui.CheckRow
import com.fensalia.core.ui.Danger
import com.fensalia.core.ui.GenderIdentitySection
import com.fensalia.core.ui.GenderStore
import com.fensalia.core.ui.InterestPicker
import com.fensalia.core.ui.PhotoPicker
import com.fensalia.core.ui.ScreenTitle
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.GenderWords
import com.fensalia.core.util.ProfileEditStart
import com.fensalia.nsfw.NsfwChecks
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.fensalia.core.data.BlockRepository
import com.fensalia.core.data.ChatList
import com.fensalia.core.data.TakeABreakRepository
import com.fensalia.core.ui.BlockedPeopleSection
import com.fensalia.core.ui.BreakCard
import com.fensalia.core.ui.CloakModeButton
import com.fensalia.core.ui.DeleteAccountButton
import com.fensalia.core.ui.InviteFriendsButton
import com.fensalia.core.ui.LoungeScreen
import com.fensalia.core.ui.OpenSourceNoticesButton
import com.fensalia.core.ui.TakeABreakButton
import com.fensalia.core.ui.rememberIsAdmin
import com.fensalia.core.data.ChatRepository
import com.fensalia.core.data.HideList
import com.fensalia.core.ui.Avatar
import com.fensalia.core.ui.ChatScreen
import com.fensalia.core.util.TimeText
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import java.util.Date
import com.fensalia.core.ui.Base64Image
import com.fensalia.core.ui.BreakOverNote
import com.fensalia.core.ui.HideConfirmDialog
import com.fensalia.core.ui.InterestChips
import com.fensalia.core.ui.ReportDialog
import com.fensalia.core.ui.WelcomeCard
import com.fensalia.core.ui.WelcomeNote
import com.fensalia.core.util.Geo
import com.fensalia.core.util.SendText
import androidx.compose.runtime.MutableIntState
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Making or editing my profile: photo (checked by the picture bot and then by a person), first
 * name, about, interests, what I'm open to and, if I want, my gender. [onBack] is null while the
 * profile is made for the first time; [onDone] follows a save.
 */
@Composable
fun MingleProfileEdit(onBack: (() -> Unit)?, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The uid is read once and then keys the blank profile and the local gender store below.
    val uid = remember { GoogleSignIn.uid() }
    val repo = remember { MingleRepository(context) }
    val review = remember { ReviewRepository("m", "mingle") }
    // The NSFW checker is created once per screen. PictureBot.of may give null, and then
    // PhotoPicker gets no bot.
    val check = remember { NsfwChecks.create(context) }
    val bot: PictureBot? = remember { PictureBot.of(check) }
    // ProfileEditPictureCheckClose is the onDispose result, so the checker is released when the
    // screen leaves composition.
    DisposableEffect(check) { ProfileEditPictureCheckClose(check) }

    // These are kept as MutableState holders rather than delegated vars so they can be handed
    // whole to ProfileEditSave, which can update them after the coroutine finishes.
    val profileState = remember { mutableStateOf<MingleProfile?>(null) }
    val existsState = remember { mutableStateOf(false) }
    // The stored name and spot are set only when a saved profile exists; for a first profile they
    // stay null when passed to the save step.
    val storedNameState = remember { mutableStateOf<String?>(null) }
    val storedSpotState = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val genderCodeState = remember { mutableStateOf<String?>(null) }
    val genderShowState = remember { mutableStateOf(false) }
    val pickedState = remember { mutableStateOf<String?>(null) }
    val pickedNoteState = remember { mutableStateOf<BotNote?>(null) }
    val ownerState = remember { mutableStateOf(OwnerMedia.NONE) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val savingState = remember { mutableStateOf(false) }

    // Runs once. ProfileEditStart.of receives the loaded profile and a blank one for this uid. A
    // null result means the load failed, and profileState then stays null, so the form never
    // appears and the error text replaces "Loading…".
    LaunchedEffect(Unit) {
        val start = ProfileEditStart.of(repo.loadMine(), ProfileEditBlank(uid))
        if (start == null) {
            errorState.value = ProfileEditStart.LOAD_FAILED
            return@LaunchedEffect
        }
        val p = start.profile
        existsState.value = start.saved
        if (start.saved) {
            storedNameState.value = p.name
            // The state type shows latE2 and lngE2 are Ints, stored here as a pair of (lat, lng).
            storedSpotState.value = p.latE2 to p.lngE2
        }
        // GenderWords.start turns the profile's shown gender and the phone's local store into the
        // code and show flag the gender section starts with.
        GenderWords.start("mingle", p.genderShown, GenderStore.local(context, uid, "mingle"), null).let { (code, show) ->
            genderCodeState.value = code
            genderShowState.value = show
        }
        // Review items for this uid are merged into the owner media state. If review.mine()
        // throws, it counts as no items, so the form still opens.
        ownerState.value = OwnerMedia.merge(uid, "m", emptyList(), emptyList(), "", runCatching { review.mine() }.getOrDefault(emptyList()))
        // The profile is set last, so the form only shows once the gender and review state above
        // are filled in.
        profileState.value = p
    }

    // This does nothing while the profile is still loading. Otherwise it marks the save as running
    // and clears the old error before launching ProfileEditSave with every holder it may update.
    // The trailing Unit gives the lambda the type () -> Unit instead of Job?.
    val save = {
        profileState.value?.let { p ->
            savingState.value = true
            errorState.value = null
            scope.launch(
                block = ProfileEditSave(
                    context, p, onDone, existsState, genderCodeState, genderShowState, storedNameState,
                    pickedState, pickedNoteState, ownerState, repo, storedSpotState, review, bot,
                    profileState, errorState, savingState,
                ),
            )
        }
        Unit
    }
    // Used when coarse location is missing. A grant goes straight on to save; a refusal shows an
    // error and does not save.
    val askLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) save() else errorState.value = "Friends needs your rough location to show you to people nearby."
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // A null onBack means the profile is being made for the first time, so the screen shows a
        // plain heading with no back arrow.
        if (onBack != null) ScreenTitle("My profile", onBack)
        else Text("Make your profile", style = MaterialTheme.typography.headlineSmall)
        val p = profileState.value
        // return@Column ends only the Column's content, so below the heading there is just the
        // loading or error text until a profile exists.
        if (p == null) {
            Text(errorState.value ?: "Loading…", color = Color.Gray)
            return@Column
        }
        val owner = ownerState.value
        // The photo words depend on whether a new photo has been picked, whether a main photo is
        // waiting for review, and whether the profile already has a photo.
        val words = MainPhotoWords.of(owner.words, pickedState.value != null, false, owner.waitingMain != null, p.photo.isNotEmpty())
        // A picked photo is shown ahead of the saved one. Picking also keeps the bot's note so the
        // save can file it with the photo.
        PhotoPicker(
            pickedState.value ?: p.photo,
            onPicked = { photo, note -> pickedState.value = photo; pickedNoteState.value = note },
            badge = words.badge,
            bot = bot,
        )
        words.line?.let { Text(it, color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
        // Only the latest rejection is shown. OK removes it from local state at once and
        // acknowledges it in the background, so the next older rejection, if there is one, takes
        // its place.
        owner.rejected.lastOrNull()?.let { item ->
            Text(OwnerMedia.NOT_APPROVED_LINE + (item.reason.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""), color = Danger)
            TextButton(onClick = {
                ownerState.value = owner.copy(rejected = owner.rejected - item)
                scope.launch(block = ProfileEditAcknowledgeRejected(review, item))
            }) { Text("OK") }
        }
        Spacer(Modifier.height(12.dp))
        // Each edit copies p, the profile read in this composition. The name is cut at 40
        // characters and the about text at 500.
        OutlinedTextField(
            value = p.name, onValueChange = { profileState.value = p.copy(name = it.take(40)) },
            label = { Text("First name") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = p.about, onValueChange = { profileState.value = p.copy(about = it.take(500)) },
            label = { Text("About you") }, minLines = 3, modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        Text("Open to", style = MaterialTheme.typography.titleMedium)
        // Checking a row adds its key to openTo and unchecking removes it. The row shows as on
        // whenever the key is in openTo.
        OPEN_TO.forEach { (key, label) ->
            CheckRow(key in p.openTo, label) { on ->
                profileState.value = p.copy(openTo = if (on) p.openTo + key else p.openTo - key)
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("Interests", style = MaterialTheme.typography.titleMedium)
        InterestPicker(p.interests, { profileState.value = p.copy(interests = it) })
        Spacer(Modifier.height(12.dp))
        // The gender section only updates the two states here; they are written out when the
        // profile is saved.
        GenderIdentitySection("mingle", genderCodeState.value, genderShowState.value, "", false) { code, show ->
            genderCodeState.value = code
            genderShowState.value = show
        }
        errorState.value?.let { Text(it, color = Danger) }
        // Save needs a non-blank name and no save already running. It checks location permission
        // first, and only asks for it when it is missing.
        Button(
            onClick = { if (LocationHelper(context).hasPermission()) save() else askLocation.launch(Manifest.permission.ACCESS_COARSE_LOCATION) },
            enabled = !savingState.value && p.name.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text(if (savingState.value) "Saving…" else "Save") }
    }
}

/** Home: the five tabs, the welcome note and the end-of-break note. [go] opens a route. */
@Composable
fun MingleHome(go: (String) -> Unit, next: () -> Unit, breakOver: MutableState<Boolean>, welcomeOpen: State<Boolean>) {
    val context = LocalContext.current
    // The tab index is restored after rotation or process death through a Saver that stores the
    // int and rebuilds a MutableIntState. It starts at HomeFirstTab.
    val tab = rememberSaveable(saver = androidx.compose.runtime.saveable.Saver({ it.intValue }, { mutableIntStateOf(it) }),
        init = HomeFirstTab)
    // On reaching home, this schedules the background worker, tells the welcome note, and asks the
    // break repository whether a break has ended. A failed profile read passes null as awayMs. A
    // true answer raises breakOver, which shows the note at the bottom.
    LaunchedEffect(Unit) {
        MingleWorker.schedule(context)
        WelcomeNote.onHome(context, GoogleSignIn.uid())
        val away = runCatching { MingleRepository(context).myProfile()?.awayMs }.getOrNull()
        if (TakeABreakRepository().onHome(context, GoogleSignIn.uid(), "m_profiles", away)) breakOver.value = true
    }
    Scaffold(bottomBar = { NavigationBar { HomeNavigationItems(tab)(this) } }) { padding ->
        Box(Modifier.padding(padding)) {
            // Indexes 0 to 4 pick a tab; any other value shows an empty body.
            when (tab.intValue) {
                0 -> PeopleTab(go)
                1 -> HangoutsTab(go)
                2 -> ChatsTab(go)
                3 -> MeTab(go, next)
                // The lounge opens a person through HomeLoungeOpenPerson, which is built on the
                // same go callback as the other tabs.
                4 -> LoungeScreen(MingleLounge.edition, HomeLoungeOpenPerson(go))
            }
        }
    }
    // Both notes are drawn after the Scaffold, so they sit on top of it. Dismissing the break note
    // clears breakOver.
    if (welcomeOpen.value) WelcomeCard("mingle", GoogleSignIn.uid())
    if (breakOver.value) BreakOverNote { breakOver.value = false }
}

/** The distances People can look within, in miles, and the km searched for each. */
private val PEOPLE_RADII = listOf(5 to 8f, 10 to 16f, 25 to 40f, 50 to 80f)

/** People nearby, sorted by what they share with me, within the radius saved on this phone. */
@Composable
fun PeopleTab(go: (String) -> Unit) {
    val context = LocalContext.current
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    // The radius starts from the value saved on this phone. Each chip tap saves the new value and
    // changes radius, which runs the search again.
    var radius by remember { mutableStateOf(repo.radiusKm()) }
    var people by remember { mutableStateOf<List<Person>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Each run clears the old error first. On failure, people becomes empty, so the error and the
    // empty-list text show together. Without a profile, the error text is "Set up your profile
    // first".
    LaunchedEffect(radius) {
        error = null
        runCatching {
            val mine = repo.myProfile() ?: error("Set up your profile first")
            val here = LocationHelper(context).current()
            // The live location is used when there is one; otherwise the profile's stored spot is
            // used, in hundredths of a degree. For example, a latE2 of 4071 becomes 40.71.
            repo.people(mine, here?.lat ?: mine.latE2 / 100.0, here?.lng ?: mine.lngE2 / 100.0, radius.toDouble())
        }.onSuccess { people = it }.onFailure { error = it.message ?: SendText.FAILED; people = emptyList() }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text("People near you", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PEOPLE_RADII.forEach { (miles, km) ->
                FilterChip(selected = radius == km, onClick = { repo.setRadiusKm(km); radius = km }, label = { Text("$miles mi") })
            }
        }
        error?.let { Text(it, color = Danger) }
        val list = people
        when {
            // null means the first search has not answered yet.
            list == null -> Text("Looking…", color = Color.Gray)
            list.isEmpty() -> Text("No one nearby yet. Try a wider distance.", color = Color.Gray)
            else -> LazyColumn {
                // PeopleTabKeyAt turns each row's index into the key PeopleTabKey gives its
                // person, so rows keep their state when the list changes.
                items(list.size, key = PeopleTabKeyAt(PeopleTabKey, list)) {
                    PeopleTabRow(list, context, me, go)(this, it)
                }
            }
        }
    }
}

/** A person's profile: say hi (or hi back), the chat once it's open, report, cloak me from them. */
@Composable
fun PersonScreen(uid: String, back: () -> Unit, go: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    var profile by remember { mutableStateOf<MingleProfile?>(null) }
    var mine by remember { mutableStateOf<MingleProfile?>(null) }
    var unavailable by remember { mutableStateOf(false) }
    var state by remember { mutableStateOf<String?>(null) }
    // Bumping this counter runs the load effect again.
    val reloadState = remember { mutableIntStateOf(0) }
    val messageState = remember { mutableStateOf<String?>(null) }
    val hiOpenState = remember { mutableStateOf(false) }
    val textState = remember { mutableStateOf("") }
    val sendingState = remember { mutableStateOf(false) }
    val reportState = remember { mutableStateOf(false) }
    var cloak by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }

    // The hidden check comes first, so a profile hidden from me is never fetched. A null profile
    // also counts as unavailable. My own profile (for distance and shared interests) and the hi
    // state come after. Any failure skips the remaining steps and shows the error as the message.
    LaunchedEffect(uid, reloadState.intValue) {
        runCatching {
            unavailable = repo.hiddenFromMe(uid)
            profile = if (unavailable) null else repo.profileToOpen(uid)
            if (profile == null) unavailable = true
            mine = repo.myProfile()
            state = repo.requestState(uid)
        }.onFailure { messageState.value = SendText.failedOf(it) }
        // sendingState is cleared after every load, whether or not it succeeded, so a send that
        // bumped reloadState is shown as finished here.
        sendingState.value = false
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        ScreenTitle(profile?.name ?: "", back) {
            // The menu appears only on someone else's page and only once their profile has loaded.
            if (uid != me && profile != null) {
                IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, contentDescription = "More") }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(text = { Text("Report") }, onClick = { menu = false; PersonReportOpen(reportState)() })
                    DropdownMenuItem(text = { Text("Cloak me from them") }, onClick = { menu = false; cloak = true })
                }
            }
        }
        val p = profile
        if (p == null) {
            Text(if (unavailable) SendText.UNAVAILABLE else "Loading…", color = Color.Gray)
            return@Column
        }
        Base64Image(p.photo, Modifier.fillMaxWidth().aspectRatio(1f), placeholder = "No photo yet")
        Text("${p.name}, ${p.age}", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 8.dp))
        p.genderLine?.let { Text(it, color = Color.Gray) }
        // The distance line shows only once my own profile has loaded.
        mine?.let { m -> Text(Geo.approxDistance(Geo.distanceKmE2(m.latE2 / 100.0, m.lngE2 / 100.0, p.latE2, p.lngE2)), color = Color.Gray) }
        if (p.openTo.isNotEmpty()) Text("Open to: " + openToText(p.openTo))
        if (p.about.isNotBlank()) Text(p.about, modifier = Modifier.padding(vertical = 8.dp))
        // My interests are passed as a set so the chips can mark the ones we share.
        InterestChips(p.interests, mine?.interests.orEmpty().toSet())
        Spacer(Modifier.height(12.dp))
        messageState.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // The hi state picks the action. ACCEPTED opens the pair chat, whose id comes from both
        // uids. RECEIVED answers their hi. SENT only explains the wait. Any other value, null
        // included, offers to say hi.
        if (uid != me) when (state) {
            "ACCEPTED" -> Button(onClick = { go("chat/" + ChatRepository.pairId(me, uid)) }, modifier = Modifier.fillMaxWidth()) { Text("Open chat") }
            "RECEIVED" -> Button(
                onClick = { scope.launch(block = PersonSayHiBack(repo, uid, go, messageState)) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Say hi back") }
            "SENT" -> Text("You said hi. You can chat once ${p.name} says hi back.", color = Color.Gray)
            else -> Button(onClick = { hiOpenState.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Say hi 👋") }
        }
    }

    // The dialogs need the loaded profile for its name, so they sit inside profile?.let. Send is
    // disabled while sendingState is true, so a second tap cannot start another send.
    profile?.let { p ->
        if (hiOpenState.value) AlertDialog(
            onDismissRequest = PersonHiDismiss(hiOpenState),
            title = { Text("Say hi to ${p.name}") },
            text = {
                OutlinedTextField(
                    value = textState.value, onValueChange = PersonHiTextChange(textState),
                    label = { Text("A note (optional)") }, supportingText = { Text("${textState.value.length}/200") },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = PersonSendHi(context, uid, p, scope, sendingState, repo, textState, messageState, reloadState, hiOpenState),
                    enabled = !sendingState.value,
                ) { Text(if (sendingState.value) "Sending…" else "Send") }
            },
            dismissButton = { TextButton(onClick = PersonHiDismiss(hiOpenState)) { Text("Cancel") } },
        )
        // The report dialog can also block the person; onBlocked then leaves the screen through
        // back.
        if (reportState.value) ReportDialog(
            "m_profile", uid,
            onBlock = { BlockRepository().block(uid, p.name, "mingle") },
            onBlocked = back,
            onDismiss = { reportState.value = false },
        )
        // Cloaking me from them also leaves the screen once it is done.
        if (cloak) HideConfirmDialog(uid, p.name, "mingle", false, onHidden = back, onDismiss = { cloak = false })
    }
}

/** Chats: hi's waiting for an answer, my hangouts' group chats, and my chats (ended ones too). */
@Composable
fun ChatsTab(go: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    // Bumping this counter, as the request rows can, reloads all three sections.
    val reload = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    var requests by remember { mutableStateOf<List<HiRequest>>(emptyList()) }
    var groups by remember { mutableStateOf<List<Hangout>>(emptyList()) }
    var rows by remember { mutableStateOf<List<Pair<ChatList.Row, MingleProfile?>>?>(null) }
    // The three loads run in turn and fail independently. A failed part becomes an empty list and
    // sets the one shared error text, while the other parts still show.
    LaunchedEffect(reload.intValue) {
        error.value = null
        // Cancellation is rethrown, so leaving the tab stops the effect instead of runCatching
        // turning it into an error text.
        val failed = { e: Throwable -> if (e is CancellationException) throw e; error.value = "Couldn't load your chats. Check your connection and try again." }
        requests = runCatching { repo.incoming() }.onFailure(failed).getOrDefault(emptyList())
        groups = runCatching { repo.myHangouts() }.onFailure(failed).getOrDefault(emptyList())
        rows = runCatching {
            repo.chats.myRooms().map { room ->
                val row = ChatList.Row(room, ended = !room.active)
                // An ended room gets null and skips the profile fetch. An active room fetches the
                // other person's profile, one call per room.
                row to (if (row.ended) null else repo.profile(room.other(me)))
            }
        }.onFailure(failed).getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text("Chats", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 12.dp))
        val list = rows
        // rows is null only before the first answer, because a failure makes it an empty list.
        if (list == null) {
            Text("Loading…", color = Color.Gray)
            return@Column
        }
        error.value?.let { Text(it, color = Danger) }
        // The empty hint shows only when nothing failed, so a failed load is not presented as
        // having no chats.
        if (error.value == null && requests.isEmpty() && groups.isEmpty() && list.isEmpty()) {
            Text("No chats yet. Say hi to someone in People, or join a hangout.", color = Color.Gray)
        }
        LazyColumn {
            // Request keys are prefixed with "r", so they stay distinct from the keys of the other
            // sections in the same LazyColumn.
            items(requests.size, key = ChatsTabKeyAt({ r: HiRequest -> "r" + r.id }, requests)) {
                ChatsTabRequestRow(requests, go, scope, repo, reload, error)(this, it)
            }
            items(groups.size, key = ChatsTabKeyAt(ChatsTabGroupKey, groups)) {
                ChatsTabGroupRow(groups, me, go)(this, it)
            }
            items(list.size, key = ChatsTabKeyAt(ChatsTabRoomKey, list)) {
                ChatsTabRoomRow(list, me, go)(this, it)
            }
        }
    }
}

/** One conversation in Chats: photo, name, the last line and when; bold while unread. */
@Composable
fun ChatRow(avatar: String?, name: String, preview: String, at: Date?, unread: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(avatar, 48)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // When a row is unread, both the name and the preview turn bold, and the preview keeps
            // the default colour instead of gray.
            Text(name, fontWeight = if (unread) FontWeight.Bold else FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                preview, color = if (unread) Color.Unspecified else Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodySmall,
            )
        }
        // TimeText.ago receives the time as given, which may be null.
        Text(TimeText.ago(at), color = Color.Gray, style = MaterialTheme.typography.labelSmall)
    }
    HorizontalDivider()
}

/** A 1:1 chat, with its menu: open profile, hide, close chat, report. */
@Composable
fun PersonChatScreen(room: String, back: () -> Unit, go: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    var open by remember { mutableStateOf<com.fensalia.core.data.Room?>(null) }
    var other by remember { mutableStateOf<MingleProfile?>(null) }
    val menuState = remember { mutableStateOf(false) }
    val hideNoteState = remember { mutableStateOf<String?>(null) }
    val confirmHideState = remember { mutableStateOf(false) }
    val reportState = remember { mutableStateOf(false) }
    // Finds the room among my own rooms. A failed fetch, or a room that is not mine, leaves open
    // as null, and the screen then draws nothing.
    LaunchedEffect(room) {
        open = runCatching { repo.chats.myRooms().firstOrNull { it.id == room } }.getOrNull()
        open?.let { r -> other = repo.profile(r.other(me)) }
    }
    // Nothing is drawn until the room is found.
    val r = open ?: return
    val otherUid = r.other(me)
    // "Someone" stands in for the name until the other person's profile loads, or if it never
    // does.
    val name = other?.name ?: "Someone"
    ChatScreen(
        "m_chats", room, name, mapOf(otherUid to name),
        canSend = r.active, closedText = "This chat has ended.", onBack = back,
        header = { hideNoteState.value?.let { Text(it, color = Color.Gray, style = MaterialTheme.typography.bodySmall) } },
        menu = {
            IconButton(onClick = PersonChatMenuOpen(menuState)) {
                Icon(Icons.Default.MoreVert, contentDescription = "More")
            }
            DropdownMenu(expanded = menuState.value, onDismissRequest = PersonChatMenuDismiss(menuState)) {
                PersonChatMenuItems(
                    go, otherUid, menuState, hideNoteState, confirmHideState, scope, back, repo, room, reportState,
                )(this)
            }
        },
    )
    // After hiding, the chat stays open and the header shows a line saying so, rather than leaving
    // the screen.
    if (confirmHideState.value) HideConfirmDialog(
        otherUid, name, "mingle", inChat = true,
        onHidden = { confirmHideState.value = false; hideNoteState.value = HideList.hidLine(name) },
        onDismiss = { confirmHideState.value = false },
    )
    if (reportState.value) ReportDialog(
        "m_profile", otherUid,
        onBlock = { BlockRepository().block(otherUid, name, "mingle") },
        onBlocked = back,
        onDismiss = { reportState.value = false },
    )
}

/** A hangout's group chat; only its members can write. */
@Composable
fun GroupChatScreen(id: String, back: () -> Unit) {
    val context = LocalContext.current
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    var hangout by remember { mutableStateOf<Hangout?>(null) }
    var names by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    LaunchedEffect(id) {
        // Each member's name costs one profile call; members without a profile show as "Someone".
        hangout = repo.hangout(id)
        names = hangout?.memberUids.orEmpty().associateWith { uid -> repo.profile(uid)?.name ?: "Someone" }
    }
    val h = hangout ?: return
    ChatScreen(
        "hangouts", id, h.title, names,
        canSend = me in h.memberUids && h.status == "OPEN",
        closedText = if (me in h.memberUids) "This hangout was cancelled." else "Join the hangout to chat with the group.",
        onBack = back,
    )
}

/** Hangouts near me, nearest first, and a way to make one. */
@Composable
fun HangoutsTab(go: (String) -> Unit) {
    val context = LocalContext.current
    val repo = remember { MingleRepository(context) }
    var near by remember { mutableStateOf<List<Pair<Hangout, Double>>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Loads once, with the same live-or-stored location fallback as People and the radius saved on
    // this phone. A change of radius in People therefore only applies here on the next load.
    LaunchedEffect(Unit) {
        runCatching {
            val mine = repo.myProfile() ?: error("Set up your profile first")
            val here = LocationHelper(context).current()
            repo.hangoutsNear(here?.lat ?: mine.latE2 / 100.0, here?.lng ?: mine.lngE2 / 100.0, repo.radiusKm().toDouble())
        }.onSuccess { near = it }.onFailure { error = it.message ?: SendText.FAILED; near = emptyList() }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text("Hangouts", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 12.dp))
        Button(onClick = { go("new_hangout") }, modifier = Modifier.fillMaxWidth()) { Text("New hangout") }
        error?.let { Text(it, color = Danger) }
        val list = near
        when {
            list == null -> Text("Looking…", color = Color.Gray)
            list.isEmpty() -> Text("No hangouts near you yet. Start one!", color = Color.Gray)
            else -> LazyColumn {
                // Keys come from HangoutsTabKey through HangoutsTabKeyAt, one per listed hangout.
                items(list.size, key = HangoutsTabKeyAt(HangoutsTabKey, list)) {
                    HangoutsTabRow(list, go)(this, it)
                }
            }
        }
    }
}

/** One hangout in the list: what, when, where and how far, and how full. */
@Composable
fun HangoutRow(h: Hangout, km: Double, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(h.title, fontWeight = FontWeight.SemiBold)
        Text(TimeText.whenText(h.startsAt) + " · " + h.placeName, style = MaterialTheme.typography.bodySmall)
        // For example, a hangout with 3 of 6 going reads "… · 3 of 6 going"; when isFull() is
        // true, " · full" is added.
        Text(
            Geo.approxDistance(km) + " · ${h.memberCount} of ${h.maxPeople} going" + if (h.isFull()) " · full" else "",
            color = Color.Gray, style = MaterialTheme.typography.bodySmall,
        )
    }
    HorizontalDivider()
}

/** Runs a hangout change, then says [done] and reloads, or says why it failed. */
internal fun runHangoutAction(
    scope: CoroutineScope, message: MutableState<String>, reload: MutableIntState, action: suspend () -> Unit, done: String,
) {
    // After action succeeds, reload is bumped so the screen fetches again, and the message becomes
    // done. Any other exception becomes "Couldn't: " followed by its message. Cancellation is
    // rethrown, so a screen that has left gets no message.
    scope.launch {
        message.value = try {
            action()
            reload.intValue++
            done
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "Couldn't: ${e.message}"
        }
    }
}

/** The days a hangout can start on, from today. */
private val HANGOUT_DAYS = listOf("Today", "Tomorrow", "In 2 days", "In 3 days", "In 4 days", "In 5 days", "In 6 days")

/** Making a hangout: what, where (looked up, or where I am), when and how many. */
@Composable
fun NewHangoutScreen(back: () -> Unit, onCreated: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    val location = remember { LocationHelper(context) }
    val titleState = remember { mutableStateOf("") }
    val descriptionState = remember { mutableStateOf("") }
    val interestsState = remember { mutableStateOf<List<String>>(emptyList()) }
    val placeState = remember { mutableStateOf("") }
    // The defaults are offset 1 ("Tomorrow" in HANGOUT_DAYS), 18:00 and six people.
    val dayOffsetState = remember { mutableIntStateOf(1) }
    val hourState = remember { mutableIntStateOf(18) }
    val maxPeopleState = remember { mutableIntStateOf(6) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val savingState = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        ScreenTitle("New hangout", back)
        // The title is cut at 80 characters, the plan at 800 and the place at 120.
        OutlinedTextField(titleState.value, { titleState.value = it.take(80) }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(descriptionState.value, { descriptionState.value = it.take(800) }, label = { Text("What's the plan?") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(placeState.value, { placeState.value = it.take(120) }, label = { Text("Place") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Text("A public place, never a home address. Leave it empty to use where you are.", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        Text("When", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        androidx.compose.foundation.layout.FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            HANGOUT_DAYS.forEachIndexed { i, day ->
                FilterChip(selected = dayOffsetState.intValue == i, onClick = { dayOffsetState.intValue = i }, label = { Text(day) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Adding 23 modulo 24 steps back one hour without going negative, so 0 becomes 23.
            // "Later" likewise wraps 23 to 0.
            TextButton(onClick = { hourState.intValue = (hourState.intValue + 23) % 24 }) { Text("Earlier") }
            // The hour is padded to two digits, so 9 shows as "at 09:00".
            Text("at %02d:00".format(hourState.intValue))
            TextButton(onClick = { hourState.intValue = (hourState.intValue + 1) % 24 }) { Text("Later") }
        }
        Text("How many people, you included", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(4, 6, 8, 12).forEach { n ->
                FilterChip(selected = maxPeopleState.intValue == n, onClick = { maxPeopleState.intValue = n }, label = { Text("$n") })
            }
        }
        Text("Interests", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        // Only the first five interests picked are kept.
        InterestPicker(interestsState.value, { interestsState.value = it.take(5) })
        errorState.value?.let { Text(it, color = Danger) }
        // Creating needs a title and no create already running. NewHangoutCreate reads the form
        // from the state holders and reports an error or the new id back through them.
        Button(
            onClick = {
                savingState.value = true
                errorState.value = null
                scope.launch(
                    block = NewHangoutCreate(
                        location, onCreated, repo, placeState, dayOffsetState, hourState, titleState,
                        descriptionState, interestsState, maxPeopleState, errorState, savingState,
                    ),
                )
            },
            enabled = !savingState.value && titleState.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text(if (savingState.value) "Creating…" else "Create hangout") }
    }
}

/** A hangout: details and who's going; join, the group chat, report; the host removes people or cancels. */
@Composable
fun HangoutScreen(id: String, back: () -> Unit, go: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    val me = remember { GoogleSignIn.uid() }
    var hangout by remember { mutableStateOf<Hangout?>(null) }
    var people by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val reload = remember { mutableIntStateOf(0) }
    val message = remember { mutableStateOf("") }
    val confirmCancel = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    // Reloads whenever the id or the reload counter changes. Each member's name costs one profile
    // call, and missing profiles show as "Someone".
    LaunchedEffect(id, reload.intValue) {
        hangout = repo.hangout(id)
        people = hangout?.memberUids.orEmpty().map { it to (repo.profile(it)?.name ?: "Someone") }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        ScreenTitle(hangout?.title ?: "", back) {
            IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, contentDescription = "More") }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(text = { Text("Report") }, onClick = { menu = false; HangoutReportOpen(report)() })
            }
        }
        val h = hangout
        // A null hangout, whether missing or not yet loaded, shows the unavailable text under the
        // title.
        if (h == null) {
            Text("This hangout isn't available.", color = Color.Gray)
            return@Column
        }
        val host = h.hostUid == me
        val going = me in h.memberUids
        Text(TimeText.whenText(h.startsAt), style = MaterialTheme.typography.titleMedium)
        Text(h.placeName)
        // A cancelled hangout shows "Cancelled" even when its time is also over.
        if (h.status == "CANCELLED") Text("Cancelled", color = Danger)
        else if (h.isOver()) Text("This hangout is over.", color = Color.Gray)
        Text("Hosted by ${h.hostName}", color = Color.Gray)
        if (h.description.isNotBlank()) Text(h.description, modifier = Modifier.padding(vertical = 8.dp))
        InterestChips(h.interests, emptySet())
        Text("Going (${h.memberCount} of ${h.maxPeople})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        people.forEach { (uid, name) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, modifier = Modifier.weight(1f).clickable { go("person/$uid") }.padding(vertical = 6.dp))
                // The host sees Remove beside everyone except themself.
                if (host && uid != me) TextButton(onClick = {
                    runHangoutAction(scope, message, reload, { repo.remove(h, uid) }, "$name was removed.")
                }) { Text("Remove") }
            }
        }
        if (message.value.isNotEmpty()) Text(message.value, color = MaterialTheme.colorScheme.primary)
        // open means the status is OPEN and the hangout is not over. Members always get the group
        // chat; non-members get Join only when it is open and not full.
        val open = h.status == "OPEN" && !h.isOver()
        if (going) OutlinedButton(onClick = { go("group/$id") }, modifier = Modifier.fillMaxWidth()) { Text("Group chat") }
        else if (open && !h.isFull()) Button(
            onClick = { runHangoutAction(scope, message, reload, { repo.join(h) }, "You're going!") },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Join") }
        // Only the host of an open hangout can cancel it, and only after the confirm dialog below.
        if (host && open) TextButton(onClick = { confirmCancel.value = true }) { Text("Cancel hangout", color = Danger) }
    }
    hangout?.let { h ->
        if (confirmCancel.value) AlertDialog(
            onDismissRequest = HangoutCancelDismiss(confirmCancel),
            title = { Text("Cancel this hangout?") },
            text = { Text("Everyone going will see it's cancelled.") },
            confirmButton = { TextButton(onClick = HangoutCancelConfirm(confirmCancel, repo, h, scope, message, reload)) { Text("Cancel it") } },
            dismissButton = { TextButton(onClick = HangoutCancelDismiss(confirmCancel)) { Text("Keep it") } },
        )
        // A hangout report has no block step, so onBlock is null.
        if (report.value) ReportDialog("hangout", id, onBlock = null, onDismiss = { report.value = false })
    }
}

/**
 * Me: my profile, a break, cloak mode, who I blocked, the welcome note, inviting friends, the
 * notices, the admin screen for an admin, signing out and deleting the account. [onSignedOut]
 * follows a sign-out or a deletion.
 */
@Composable
fun MeTab(go: (String) -> Unit, onSignedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { MingleRepository(context) }
    var mine by remember { mutableStateOf<MingleProfile?>(null) }
    var awayUntil by remember { mutableStateOf<Long?>(null) }
    var note by remember { mutableStateOf<String?>(null) }
    val confirmSignOut = remember { mutableStateOf(false) }
    val admin = rememberIsAdmin()
    // awayUntil is kept only if Away.isAway says the stored time still counts at this moment;
    // otherwise it is null and the break button shows.
    LaunchedEffect(Unit) {
        mine = runCatching { repo.myProfile() }.getOrNull()
        awayUntil = mine?.awayMs?.takeIf { com.fensalia.core.util.Away.isAway(it, System.currentTimeMillis()) }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(mine?.photo, 64)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(mine?.let { "${it.name}, ${it.age}" } ?: "", style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = { go("edit") }) { Text("Edit my profile") }
            }
        }
        note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        val until = awayUntil
        // During a break the card shows, and ending it from the card brings the button back.
        // Starting a break from the button fills in both the card's time and the note.
        if (until != null) BreakCard("mingle", until, onBack = { awayUntil = null }, onMessage = { note = it })
        else TakeABreakButton("mingle") { untilMs, text -> awayUntil = untilMs; note = text }
        CloakModeButton { go("cloak") }
        BlockedPeopleSection("mingle")
        HorizontalDivider()
        TextButton(onClick = MeTabWelcomeNoteReopen) { Text("Welcome note") }
        InviteFriendsButton("mingle")
        OpenSourceNoticesButton()
        // The admin entry shows only when rememberIsAdmin is true.
        if (admin) TextButton(onClick = { go("admin") }) { Text("Admin: reports") }
        HorizontalDivider()
        OutlinedButton(onClick = { confirmSignOut.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
        // Deleting the account also ends with onSignedOut.
        DeleteAccountButton("mingle", MingleLounge.edition.ed, onSignedOut)
    }
    // Both ways of dismissing the dialog use MeTabSignOutCancel. Confirming closes the dialog
    // first, then signs out in the background before calling onSignedOut.
    if (confirmSignOut.value) AlertDialog(
        onDismissRequest = MeTabSignOutCancel(confirmSignOut),
        title = { Text("Sign out?") },
        confirmButton = { TextButton(onClick = MeTabSignOutConfirm(scope, confirmSignOut, context, onSignedOut)) { Text("Sign out") } },
        dismissButton = { TextButton(onClick = MeTabSignOutCancel(confirmSignOut)) { Text("Cancel") } },
    )
}
