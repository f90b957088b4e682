// Stands in for the manga sites' shared content: one catalog, generated at start from word lists.

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Unlike a live site's listings, the catalog is built once from fixed word lists by a Random
 * seeded with 3. Every run therefore yields the same 42 titles (7 adjectives times 6 nouns), each
 * starting with 2 to 4 weekly chapters, and afterwards only addChapter changes it.
 */
final class Catalog {

    static final class Chapter {
        final int n;
        final String title;
        final String date;
        final int pages;

        Chapter(int n, String title, String date, int pages) {
            this.n = n;
            this.title = title;
            this.date = date;
            this.pages = pages;
        }
    }

    static final class Manga {
        final String slug;
        final String name;
        final String aName;
        final String author;
        final String artist;
        final List<String> genres;
        final String status;
        final int year;
        final String rating;
        final int views;
        final String summary;
        private final List<Chapter> chapters = new ArrayList<>();

        Manga(String slug, String name, String aName, String author, String artist, List<String> genres,
              String status, int year, String rating, int views, String summary) {
            this.slug = slug;
            this.name = name;
            this.aName = aName;
            this.author = author;
            this.artist = artist;
            this.genres = genres;
            this.status = status;
            this.year = year;
            this.rating = rating;
            this.views = views;
            this.summary = summary;
        }

        /** Oldest first; a copy, because the control request may add a chapter at any time. */
        synchronized List<Chapter> chapters() {
            return new ArrayList<>(chapters);
        }

        synchronized Chapter latest() {
            return chapters.get(chapters.size() - 1);
        }

        synchronized Chapter chapter(int n) {
            for (Chapter c : chapters) {
                if (c.n == n) {
                    return c;
                }
            }
            return null;
        }

        synchronized Chapter addChapter(LocalDate date) {
            int n = chapters.isEmpty() ? 1 : latest().n + 1;
            // The title and page count come from the chapter number rather than from stored
            // content: chapter 1 gets CHAPTER_TITLES[1 % 8], "The Storm", and 3 + 1 % 3 = 4 pages,
            // so every chapter has 3 to 5 pages.
            Chapter c = new Chapter(n, CHAPTER_TITLES[n % CHAPTER_TITLES.length], DATE.format(date), 3 + n % 3);
            chapters.add(c);
            return c;
        }
    }

    private static final String[] ADJECTIVES = {"Crimson", "Silent", "Iron", "Hidden", "Golden", "Broken", "Midnight"};
    private static final String[] NOUNS = {"Blade", "Garden", "Moon", "River", "Tower", "Dragon"};
    private static final String[] SYLLABLES = {"ka", "ri", "mo", "su", "te", "na", "yu", "ho", "shi", "ra"};
    private static final String[] FIRST_NAMES = {"Aki", "Ren", "Mina", "Sora", "Kenji", "Yuna", "Taro", "Emi"};
    private static final String[] LAST_NAMES = {"Mori", "Sato", "Kondo", "Ishida", "Hayashi", "Ueda"};
    private static final String[] GENRES = {"Action", "Adventure", "Comedy", "Drama", "Fantasy", "Mystery",
            "Romance", "Horror", "Sports", "Sci-fi"};
    private static final String[] HEROES = {"young swordsman", "quiet librarian", "runaway princess",
            "retired detective", "stubborn farmer", "wandering cook"};
    private static final String[] GOALS = {"searches for a lost sibling", "guards a forbidden secret",
            "fights to reclaim a stolen home", "tries to break an old curse", "races to win a legendary contest"};
    private static final String[] PLACES = {"a floating city", "a frozen harbor", "a desert kingdom",
            "a haunted school", "a border village"};
    static final String[] CHAPTER_TITLES = {"First Light", "The Storm", "Old Friends", "Night Watch",
            "Crossroads", "Ashes", "The Return", "Beginnings"};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    /** Most viewed first: the order of every popular list. */
    private final List<Manga> popular = new ArrayList<>();

    Catalog() {
        Random random = new Random(3);
        for (int i = 0; i < ADJECTIVES.length * NOUNS.length; i++) {
            String adjective = ADJECTIVES[i % ADJECTIVES.length];
            String noun = NOUNS[i / ADJECTIVES.length];
            String name = adjective + " " + noun;
            String aName = word(random) + " no " + word(random);
            List<String> genres = new ArrayList<>();
            while (genres.size() < 2 + i % 2) {
                String genre = GENRES[random.nextInt(GENRES.length)];
                if (!genres.contains(genre)) {
                    genres.add(genre);
                }
            }
            String summary = "The " + name + " follows a " + HEROES[random.nextInt(HEROES.length)] + " who "
                    + GOALS[random.nextInt(GOALS.length)] + " in " + PLACES[random.nextInt(PLACES.length)] + ".";
            Manga m = new Manga(name.toLowerCase(Locale.ROOT).replace(' ', '-'), name, aName, person(random),
                    person(random), genres, i % 4 == 0 ? "Completed" : "Ongoing", 1995 + random.nextInt(25),
                    String.format(Locale.ROOT, "%.2f", 3 + random.nextInt(200) / 100.0), 1000 + random.nextInt(900000),
                    summary);
            LocalDate date = LocalDate.of(2019, 1, 1).plusDays(random.nextInt(300));
            for (int k = 0; k < 2 + i % 3; k++) {
                m.addChapter(date.plusWeeks(k));
            }
            popular.add(m);
        }
        // Views are drawn once and never change, so the popular order stays fixed for the whole
        // run.
        popular.sort(Comparator.comparingInt((Manga m) -> m.views).reversed());
    }

    private static String word(Random random) {
        String w = SYLLABLES[random.nextInt(SYLLABLES.length)] + SYLLABLES[random.nextInt(SYLLABLES.length)]
                + SYLLABLES[random.nextInt(SYLLABLES.length)];
        return Character.toUpperCase(w.charAt(0)) + w.substring(1);
    }

    private static String person(Random random) {
        return FIRST_NAMES[random.nextInt(FIRST_NAMES.length)] + " " + LAST_NAMES[random.nextInt(LAST_NAMES.length)];
    }

    List<Manga> popular() {
        return Collections.unmodifiableList(popular);
    }

    Manga find(String slug) {
        for (Manga m : popular) {
            if (m.slug.equals(slug)) {
                return m;
            }
        }
        return null;
    }

    /** Titles whose name contains the keyword, case-insensitive, in popular order. */
    List<Manga> search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<Manga> hits = new ArrayList<>();
        for (Manga m : popular) {
            if (m.name.toLowerCase(Locale.ROOT).contains(k)) {
                hits.add(m);
            }
        }
        return hits;
    }
}
