// Local stand-in for the app's backend: raffle (under raffleBaseUrl), personal banner, social links and
// the reports users send.
package backend

import kotlinx.serialization.json.JsonArray
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import javax.imageio.ImageIO

val STREAK_REWARDS = listOf(10, 10, 20, 20, 30, 30, 50)
val TASK_REWARDS = linkedMapOf("telegram" to 50, "rate_google_play" to 50, "notifications" to 30, "invite_friends" to 100, "buy_pro" to 300)
val SOCIALS = listOf("telegram" to "https://t.me/example", "twitter" to "https://x.com/example", "instagram" to "https://instagram.com/example")

fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)

class Raffle(val slug: String, val start: LocalDate, val end: LocalDate) {
    val status get() = today().let { if (it < start) "upcoming" else if (it <= end) "active" else "finished" }
}

class RaffleProgress {
    var coins = 0
    val visits = sortedSetOf<LocalDate>()
    val claimed = mutableSetOf<LocalDate>()
    val tasks = mutableMapOf<String, String>()

    /** The visits in a row that end with the last one, while that was today or yesterday. */
    fun run(): List<LocalDate> {
        var day = visits.lastOrNull()?.takeIf { it >= today().minusDays(1) } ?: return emptyList()
        val out = ArrayDeque<LocalDate>()
        while (day in visits) {
            out.addFirst(day)
            day = day.minusDays(1)
        }
        return out
    }
}

fun Call.raffle(): Raffle = pathOrNull("slug")?.let { s -> backend.raffles.firstOrNull { it.slug == s } ?: fail(404, "Raffle not found") }
    ?: backend.raffles.firstOrNull { it.status == "active" } ?: backend.raffles.first()

fun Call.activeProgress(): RaffleProgress = raffle().let { r ->
    if (r.status != "active") fail(409, "The raffle is ${r.status}")
    user().raffles.getOrPut(r.slug) { RaffleProgress() }
}

fun Call.taskStatus(p: RaffleProgress, code: String) =
    if (code == "buy_pro") (if (user().pro) "completed" else "available") else p.tasks[code] ?: "available"

fun Call.raffleState(): Reply {
    val r = raffle()
    val user = user()
    val p = user.raffles.getOrPut(r.slug) { RaffleProgress() }
    val run = p.run()
    val cycle = if (run.isEmpty()) 1 else (run.size - 1) / 7 + 1
    val days = STREAK_REWARDS.mapIndexed { i, reward ->
        val date = run.getOrNull((cycle - 1) * 7 + i)
        val status = if (date == null) "future" else if (date in p.claimed) "claimed" else "claimable"
        obj("day" to i + 1, "visit_date" to date?.toString(), "reward" to reward, "status" to status)
    }
    val grace = run.withIndex().filter { it.index < (cycle - 1) * 7 && it.value !in p.claimed }.map {
        obj("visit_date" to it.value.toString(), "day_in_streak" to it.index + 1, "reward" to STREAK_REWARDS[it.index % 7])
    }
    return ok(obj(
        "user" to obj("id" to user.id, "coins" to p.coins),
        "streak" to obj("current_cycle" to cycle, "current_day_in_cycle" to if (run.isEmpty()) 0 else (run.size - 1) % 7 + 1, "days" to days, "grace_claims" to grace),
        "tasks" to TASK_REWARDS.map { (code, reward) -> obj("code" to code, "status" to taskStatus(p, code), "reward" to reward) },
        "raffle" to obj("status" to r.status, "start_date" to r.start.toString(), "end_date" to r.end.toString()),
    ))
}

fun Backend.promoRoutes() {
    val base = "/raffle/api/v1/"
    on("GET", base + "raffles") { ok(JsonArray(backend.raffles.map { obj("slug" to it.slug, "status" to it.status) })) }
    on("GET", base + "raffle/state") { raffleState() }
    on("GET", base + "raffles/{slug}/state") { raffleState() }
    for (scope in listOf(base, base + "raffles/{slug}/")) {
        on("POST", scope + "streak/visit") {
            val p = activeProgress()
            val new = p.visits.add(today())
            ok(obj("streak_day" to p.run().size, "is_new_visit_today" to new))
        }
        on("POST", scope + "streak/claim") {
            val p = activeProgress()
            val date = runCatching { LocalDate.parse(need("visit_date")) }.getOrNull() ?: fail(422, "visit_date is not a date")
            val index = p.run().indexOf(date)
            if (index < 0) fail(409, "No claimable visit on $date")
            if (!p.claimed.add(date)) fail(409, "Already claimed")
            val reward = STREAK_REWARDS[index % 7]
            p.coins += reward
            ok(obj("coins_awarded" to reward, "new_balance" to p.coins))
        }
        on("POST", scope + "tasks/{code}/claim") {
            val p = activeProgress()
            val code = path("code")
            val reward = TASK_REWARDS[code] ?: fail(404, "Unknown task $code")
            val status = taskStatus(p, code)
            if (status != "available") fail(409, "The task is $status")
            if (code == "buy_pro") fail(409, "Buying PRO completes this task")
            p.tasks[code] = "completed"
            p.coins += reward
            ok(obj("status" to "completed", "coins_awarded" to reward, "new_balance" to p.coins))
        }
    }
    on("GET", "/api/v1/marketing/personal-banner") {
        if (userOrNull()?.pro == true) fail(404, "No banner for this user")
        val at = backend.startedAt.toString()
        ok(obj(
            "id" to 1, "name" to "pro_upgrade", "title" to "Try PRO", "description" to "Every location, ten times the data",
            "image_url" to "${backend.baseUrl}_stub/banner.png", "button_text" to "Get PRO", "button_link" to null,
            "placement" to "main", "frequency" to 1, "reach" to 100, "priority" to 1, "is_active" to true,
            "created_at" to at, "updated_at" to at,
        ))
    }
    on("GET", "/_stub/banner.png") {
        val image = BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 640) for (y in 0 until 240) image.setRGB(x, y, 0x3D5AFE)
        Reply(200, "", "image/png", bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }
    on("GET", "/api/v1/applications/social-links") {
        ok(obj(
            "country" to query["country"]?.uppercase(),
            "socials" to SOCIALS.map { (type, url) -> mapOf("type" to type, "url" to url) },
            "support" to obj("type" to "email", "value" to "support@example.com"),
        ))
    }
    on("POST", "/api/v1/applications/report") {
        val message = need("message")
        need("user_name")
        val user = runCatching { userOrNull() }.getOrNull()
        backend.reports += Report(user?.id, body, Instant.now())
        println("[backend] report #${backend.reports.size} from ${user?.email ?: user?.id ?: "an unknown user"}: $message")
        ok(obj("id" to backend.reports.size), 201)
    }
}
