// State of the replacement club server (the real one is not available): the entities of stubs/seed.json
// with their references turned into the public ids, plus what the endpoints create.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class ClubData {
    static final int PT = 0, GROUP = 1, HORSE = 2;

    /** A seed time: {"day": -7, "at": "10:00"} or {"minutes": -30} (relative to now). */
    static class When {
        Integer day, minutes;
        String at;
    }

    static class Club {
        String id, name, typeName, checkInCode;
        int type;
    }

    static class Member {
        String key, id, mobile, password, memberCode, realname, birthday, address, idCard, club;
        int gender;
        List<String> sales = new ArrayList<>();
        /** Uploaded pictures by form field: avatar, idCardFront, idCardBackward. */
        transient Map<String, byte[]> pictures = new HashMap<>();
    }

    static class Span {
        int start, end;
        transient LocalDate from, to;
    }

    static class Reception {
        String name;
        When in, out;
        transient LocalDateTime checkIn, checkOut;
    }

    static class Card {
        String cid, member, cardName, club, count, remain, courseId, pt, lessonName, horseLessonId;
        int cardType, isMaxCount, period, advanceReservationHours, start, end;
        Integer accountCardId;
        boolean activated = true;
        List<Span> vacations = new ArrayList<>();
        List<Reception> receptions = new ArrayList<>();
        transient LocalDate from, to;
    }

    static class Course {
        int id, duration, advance;
        String name;
    }

    static class Trainer {
        String key, id, name, level, introduction, tag, specialty, tel, workFrom, workTo, restFrom, restTo;
        int sex;
        List<Integer> courses = new ArrayList<>(), holidays = new ArrayList<>();
        transient Set<LocalDate> off = new HashSet<>();
    }

    static class Sale {
        String key, id, name, brand, club, tel;
        int gender;
    }

    static class GroupTemplate {
        String key, club, name, area, trainer, at;
        int type, minutes, reserveEndBefore, min, max, limit;
        List<String> seats = new ArrayList<>();
    }

    static class Lesson {
        String id;
        GroupTemplate t;
        LocalDateTime start, end, reserveEnd;
    }

    static class Product {
        String id, lessonName, text;
    }

    static class Horse {
        String id, name;
        boolean enabled = true;
    }

    static class HorseTemplate {
        String key, product, club, text, area, at, setPt;
        int minutes, deadlineBefore, capacity;
        boolean requireReservation = true;
        List<String> horses = new ArrayList<>();
        JsonArray coachlist = new JsonArray();
    }

    static class Schedule {
        String id;
        HorseTemplate t;
        LocalDateTime start, end, deadline;
    }

    static class Comment {
        int starLevel;
        String cmt;
        List<Map<String, String>> targets = new ArrayList<>();
    }

    static class Report {
        String key, planName, planBanner, planDesc, ptComment;
        JsonArray items = new JsonArray();
    }

    static class Reservation {
        int id, course, count = 1, state = 1;
        String kind, member, trainer, card, lesson, schedule, horse, report, orderId;
        boolean confirmed, consumed;
        When start;
        Comment comment;
        List<String> seats = new ArrayList<>();
        transient int type;
        transient LocalDateTime at;
    }

    static class Article {
        String id, name, articleTypeName, content;
        int listType, articleType;
        When created;
        transient LocalDateTime time;
    }

    static class Message {
        String id, member, code, title, desc, club, relationId, lesson;
        When at;
        transient LocalDateTime time;
    }

    static class Token {
        String member;
        LocalDateTime issued, expires;
    }

    // seed lists (field names = keys of seed.json)
    List<Club> clubs;
    List<Member> members;
    List<Card> cards;
    List<Course> courses;
    List<Trainer> trainers;
    List<Sale> sales;
    List<GroupTemplate> groupTemplates;
    List<Product> horseProducts;
    List<Horse> horses;
    List<HorseTemplate> horseTemplates;
    List<Reservation> reservations;
    List<Report> reports;
    List<Article> articles;
    List<Message> messages;

    transient Clock clock;
    transient List<Lesson> lessons = new ArrayList<>();
    transient List<Schedule> schedules = new ArrayList<>();
    transient Map<String, Token> tokens = new HashMap<>();
    transient Map<String, String> smsCodes = new HashMap<>();
    transient Map<String, String> fids = new HashMap<>();
    transient int nextId;

    static ClubData load(Path file, Clock clock) throws java.io.IOException {
        ClubData d = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), ClubData.class);
        d.init(clock);
        return d;
    }

    private void init(Clock clock) {
        this.clock = clock;
        LocalDate today = now().toLocalDate();
        Map<String, String> ids = new HashMap<>();
        for (Member m : members) {
            ids.put(m.key, m.id);
            if (m.password != null) m.password = md5(m.password);
        }
        for (Trainer t : trainers) {
            ids.put(t.key, t.id);
            for (int day : t.holidays) t.off.add(today.plusDays(day));
        }
        for (Sale s : sales) ids.put(s.key, s.id);
        for (Member m : members) m.sales.replaceAll(k -> ref(ids, k));
        for (Card c : cards) {
            c.member = ref(ids, c.member);
            c.pt = c.pt == null ? null : ref(ids, c.pt);
            if (c.courseId != null) Integer.parseInt(c.courseId);
            c.from = today.plusDays(c.start);
            c.to = today.plusDays(c.end);
            for (Span v : c.vacations) {
                v.from = today.plusDays(v.start);
                v.to = today.plusDays(v.end);
            }
            for (Reception r : c.receptions) {
                r.name = club(c.club).name;
                r.checkIn = at(r.in, today);
                r.checkOut = r.out == null ? null : at(r.out, today);
            }
        }
        for (int i = 0; i < groupTemplates.size(); i++) {
            GroupTemplate t = groupTemplates.get(i);
            for (int day = -14; day <= 6; day++) {
                Lesson l = new Lesson();
                l.id = String.valueOf(30000 + i * 100 + day + 50);
                l.t = t;
                l.start = today.plusDays(day).atTime(LocalTime.parse(t.at));
                l.end = l.start.plusMinutes(t.minutes);
                l.reserveEnd = l.start.minusMinutes(t.reserveEndBefore);
                lessons.add(l);
                ids.put(String.format("%s%+d", t.key, day), l.id);
            }
        }
        for (int i = 0; i < horseTemplates.size(); i++) {
            HorseTemplate t = horseTemplates.get(i);
            for (int day = -14; day <= 6; day++) {
                Schedule s = new Schedule();
                s.id = String.valueOf(60000 + i * 100 + day + 50);
                s.t = t;
                s.start = today.plusDays(day).atTime(LocalTime.parse(t.at));
                s.end = s.start.plusMinutes(t.minutes);
                s.deadline = s.start.minusMinutes(t.deadlineBefore);
                schedules.add(s);
                ids.put(String.format("%s%+d", t.key, day), s.id);
            }
        }
        Set<String> held = new HashSet<>();
        for (Reservation r : reservations) {
            r.member = ref(ids, r.member);
            r.type = "PT".equals(r.kind) ? PT : "GROUP".equals(r.kind) ? GROUP : HORSE;
            if (r.type == PT) {
                r.trainer = ref(ids, r.trainer);
                Objects.requireNonNull(card(r.card), r.card);
                Objects.requireNonNull(course(r.course), "course " + r.course);
                r.at = at(r.start, today);
            } else if (r.type == GROUP) {
                r.lesson = ref(ids, r.lesson);
                for (String seat : r.seats)
                    if (r.state == 1 && !held.add(r.lesson + "/" + seat)) throw new IllegalStateException("seat booked twice: " + seat);
            } else {
                r.schedule = ref(ids, r.schedule);
                r.orderId = "HO" + r.id;
                if (r.horse != null && r.state == 1 && !held.add(r.schedule + "/" + r.horse))
                    throw new IllegalStateException("horse booked twice: " + r.horse);
            }
            if (r.report != null) Objects.requireNonNull(report(r.report), r.report);
            nextId = Math.max(nextId, r.id + 1);
        }
        for (Article a : articles) a.time = at(a.created, today);
        for (Message m : messages) {
            m.member = m.member == null ? null : ref(ids, m.member);
            if (m.lesson != null) m.relationId = ref(ids, m.lesson);
            m.time = at(m.at, today);
        }
    }

    private static String ref(Map<String, String> ids, String key) {
        String id = ids.get(key);
        if (id == null) throw new IllegalStateException("seed: unknown key " + key);
        return id;
    }

    private LocalDateTime at(When w, LocalDate today) {
        if (w.minutes != null) return now().plusMinutes(w.minutes);
        return today.plusDays(w.day).atTime(LocalTime.parse(w.at));
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    LocalDateTime now() {
        return LocalDateTime.ofInstant(clock.instant(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);
    }

    // look-ups

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> all(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    Club club(String id) { return find(clubs, c -> c.id.equals(id)); }
    Member member(String id) { return find(members, m -> m.id.equals(id)); }
    Member byMobile(String mobile) { return find(members, m -> m.mobile.equals(mobile)); }
    Member account(String mobile) { return find(members, m -> m.mobile.equals(mobile) && m.password != null); }
    Card card(String cid) { return find(cards, c -> c.cid.equals(cid)); }
    Course course(int id) { return find(courses, c -> c.id == id); }
    Trainer trainer(String id) { return find(trainers, t -> t.id.equals(id)); }
    Sale sale(String id) { return find(sales, s -> s.id.equals(id)); }
    Lesson lesson(String id) { return find(lessons, l -> l.id.equals(id)); }
    Schedule schedule(String id) { return find(schedules, s -> s.id.equals(id)); }
    Product product(String id) { return find(horseProducts, p -> p.id.equals(id)); }
    Horse horse(String id) { return find(horses, h -> h.id.equals(id)); }
    Report report(String key) { return find(reports, r -> r.key.equals(key)); }
    Reservation reservation(String id) { return find(reservations, r -> String.valueOf(r.id).equals(id)); }

    Reservation add(Reservation r) {
        r.id = nextId++;
        reservations.add(r);
        return r;
    }

    // shared rules

    static boolean unlimited(Card c) {
        return c.isMaxCount == 1 || String.valueOf(Integer.MAX_VALUE).equals(c.count);
    }

    static int num(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** A usable membership card on a day. */
    static boolean usable(Card c, LocalDate day) {
        return c.cardType != 2 && c.cardType != 4 && c.activated && !day.isBefore(c.from) && !day.isAfter(c.to)
                && c.vacations.stream().noneMatch(v -> !day.isBefore(v.from) && !day.isAfter(v.to))
                && (unlimited(c) || num(c.remain) > 0);
    }

    Card usableCard(Member m, String club, LocalDate day) {
        return find(cards, c -> c.member.equals(m.id) && c.club.equals(club) && usable(c, day));
    }

    List<Reservation> on(Lesson l) {
        return all(reservations, r -> r.type == GROUP && r.lesson.equals(l.id));
    }

    Integer remain(Lesson l) {
        if (l.t.max == 0) return null;
        return l.t.max - on(l).stream().filter(r -> r.state == 1).mapToInt(r -> r.count).sum();
    }

    Set<String> taken(Lesson l) {
        Set<String> s = new HashSet<>();
        for (Reservation r : on(l)) if (r.state == 1) s.addAll(r.seats);
        return s;
    }

    /** Queued entries move up first in, first out while they fit. */
    void promote(Lesson l) {
        for (Reservation q : on(l)) {
            Integer rem = remain(l);
            if (q.state != 2 || rem == null || q.count > rem) continue;
            if (!l.t.seats.isEmpty()) {
                Set<String> taken = taken(l);
                q.seats = l.t.seats.stream().filter(s -> !taken.contains(s)).limit(q.count).collect(Collectors.toList());
            }
            q.state = 1;
        }
    }

    int currentState(Lesson l) {
        LocalDateTime now = now();
        return now.isBefore(l.reserveEnd) ? 0 : now.isBefore(l.start) ? 2 : 1;
    }

    /** The schedule state of a PT reservation. */
    int ptState(Reservation r) {
        if (r.state == 9) return 9;
        if (!r.confirmed) return 0;
        if (r.consumed) return 6;
        return now().isBefore(r.at) ? 3 : 5;
    }

    static int confirmedState(Reservation r) {
        return r.consumed ? 2 : r.confirmed ? 1 : 0;
    }

    int advanceHours(Reservation r) {
        return card(r.card).advanceReservationHours;
    }

    LocalDateTime start(Reservation r) {
        return r.type == PT ? r.at : r.type == GROUP ? lesson(r.lesson).start : schedule(r.schedule).start;
    }

    LocalDateTime end(Reservation r) {
        return r.type == PT ? r.at.plusMinutes(course(r.course).duration) : r.type == GROUP ? lesson(r.lesson).end : schedule(r.schedule).end;
    }

    List<Reservation> bookings(Schedule s) {
        return all(reservations, r -> r.type == HORSE && r.state == 1 && r.schedule.equals(s.id));
    }

    /** The places of a horse schedule. */
    int places(Schedule s) {
        if (s.t.horses.isEmpty()) return s.t.capacity;
        long enabled = s.t.horses.stream().filter(h -> horse(h).enabled).count();
        return (int) Math.min(s.t.capacity, enabled);
    }
}
