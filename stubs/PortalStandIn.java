/*
 * A stand-in for the solar plant portal server, for tests and local runs (not the real server).
 *
 * It answers the app's UDP requests on 127.0.0.1:61010 in the layout that
 * com.elvarix.socket.ClientSocketTreat decodes (the client code is the authority), computing every reply
 * from one plain text data file, and serves the app's pictures over HTTP on 127.0.0.1:80 from
 * stubs/images/. stubs/hosts maps the app's host names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
 * Run alone from the project root (port 80 needs root):   java stubs/PortalStandIn.java stubs/portal-data.txt
 * From a test:   PortalStandIn server = PortalStandIn.start(dataFile); ... server.close();
 *
 * Data file: one record a line, fields separated by '|'; blank lines and lines starting with '#' are
 * skipped. The file is read again for every request, so an edit shows in the next reply.
 *   user|NAME|PASSWORD|STATION,STATION,...          (empty station list allowed)
 *   station|NAME|PRICE PER KWH|INCOME STYLE 1-4 ($ EUR YEN GBP)|ADDRESS|SIZE KW|WEATHER CODE or null
 *          |TIME ZONE|SERVICE USER|SERVICE PHONE|WEATHER TEMPERATURE e.g. 21 C|WEATHER STYLE|CO2|SO2|COAL|OIL
 *   inverter|SERIAL|STATION|RATED POWER e.g. 5000 or 5K|GENERAL (1 single phase)|DETAIL NAME|STYLE 1-6
 *          |FIRMWARE|MODEL|MANUFACTURER|FIRMWARE 1|FIRMWARE 2|COMM STATE (0 normal, 1 offline, 2 fault)
 *          |FAULT CODES: comma list of 0-191 (code c sets bit c%32 of fault text c/32), or -
 *   reading|DATE HH:MM|SERIAL|AC POWER W|ENERGY KWH OF THE INTERVAL|TEMPERATURE C
 *   network|DELAY MS|DATAGRAM BYTES   (optional: each reply is sent DELAY ms after its request, in
 *          datagrams of at most DATAGRAM BYTES, as a slow server or a split reply does)
 * DATE is yyyy-mm-dd, or today / today-N (N days before the day the file is read).
 * A reading's energy counts in the hour, day, month and year of its time; totals, income (price x
 * total) and the login's energy of the day are sums of readings; the newest reading gives the newest
 * time, power (station: sum at that time), temperature; total hours = hours with energy.
 *
 * Reply statuses: login 255 unknown user or wrong password, 0 user without stations, else 5 texts a
 * station. Station detail 1 full, 2 station without inverters (9 texts), 0 unknown station. Station
 * year 1 (67 values), 3 day without readings (43 values), 0 unknown. Station month 1, 0 unknown.
 * Inverter info 0 full, 1 inverter offline (comm state 1: no live block), 2 no readings (identity
 * only), 3 unknown (client: none). Inverter month/year [6] 1, 0 unknown; inverter day [6] = number of
 * samples, 0 for no data or unknown. A frame with a bad header, length or checksum gets no reply.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public final class PortalStandIn implements AutoCloseable {
	public static final int UDP_PORT = 61010, HTTP_PORT = 80;
	static final Path IMAGES = Path.of("stubs", "images");
	static final int MAX_FRAME = 8000; // the client's receive buffer
	static final DateTimeFormatter NEWEST = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter SAMPLE = DateTimeFormatter.ofPattern("HH:mm");

	private final Path dataFile;
	private final DatagramSocket udp;
	private final HttpServer http;
	private final Thread udpLoop;

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java stubs/PortalStandIn.java stubs/portal-data.txt");
			System.exit(2);
		}
		PortalStandIn server = start(Path.of(args[0]));
		System.out.println("portal stand-in: UDP 127.0.0.1:" + UDP_PORT + ", HTTP 127.0.0.1:" + HTTP_PORT
				+ ", data " + args[0]);
		server.udpLoop.join();
	}

	/** Checks the data file, then listens on 127.0.0.1 (UDP 61010, TCP 80) until close(). */
	public static PortalStandIn start(Path dataFile) throws IOException {
		return new PortalStandIn(dataFile);
	}

	private PortalStandIn(Path dataFile) throws IOException {
		this.dataFile = dataFile;
		Data.load(dataFile); // a bad data file fails here, not at the first request
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(loopback, UDP_PORT));
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0); // reuses the address
		} catch (IOException e) {
			udp.close();
			throw e;
		}
		http.createContext("/images/", this::picture);
		http.start();
		udpLoop = new Thread(this::serveUdp, "portal-stand-in");
		udpLoop.setDaemon(true);
		udpLoop.start();
	}

	/** Stops both sockets; the ports can be bound again at once. */
	@Override
	public void close() {
		udp.close();
		http.stop(0);
		try {
			udpLoop.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void picture(HttpExchange ex) throws IOException {
		Path file = IMAGES.resolve(ex.getRequestURI().getPath().substring("/images/".length())).normalize();
		boolean found = "GET".equals(ex.getRequestMethod()) && file.startsWith(IMAGES) && Files.isRegularFile(file);
		byte[] body = found ? Files.readAllBytes(file) : "not found\n".getBytes(ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type",
				!found ? "text/plain" : file.toString().endsWith(".png") ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void serveUdp() {
		byte[] buf = new byte[65536];
		while (!udp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(packet);
				Data d = Data.load(dataFile);
				byte[] reply = answer(d, Arrays.copyOf(packet.getData(), packet.getLength()));
				Thread.sleep(d.delay);
				for (int at = 0; reply != null && at < reply.length; at += d.datagram)
					udp.send(new DatagramPacket(reply, at, Math.min(d.datagram, reply.length - at), packet.getSocketAddress()));
			} catch (IOException | RuntimeException | InterruptedException e) {
				if (!udp.isClosed())
					System.err.println("portal stand-in: no reply: " + e);
			}
		}
	}

	/** The reply frame to one request frame, or null for a frame the server drops. */
	byte[] answer(Data d, byte[] f) {
		int n = f.length;
		if (n < 8 || (f[0] & 0xff) != 0x55 || (f[1] & 0xff) != 0xAA || f[2] != 0x11
				|| ((f[4] & 0xff) << 8 | f[5] & 0xff) + 8 != n
				|| checksum(f, n - 2) != ((f[n - 2] & 0xff) << 8 | f[n - 1] & 0xff)) {
			System.err.println("portal stand-in: dropped a bad frame of " + n + " bytes");
			return null;
		}
		Req q = new Req(f);
		Reply r = new Reply(f[3] | 0x80);
		switch (f[3]) {
		case 0 -> login(d, q, r);
		case 1 -> stationDetail(d, q, r);
		case 2 -> stationYear(d, q, r);
		case 3 -> stationMonth(d, q, r);
		case 5 -> inverterInfo(d, q, r);
		case 6 -> inverterMonth(d, q, r);
		case 7 -> inverterYear(d, q, r);
		case 8 -> inverterDay(d, q, r);
		default -> {
			System.err.println("portal stand-in: unknown command " + f[3]);
			return null;
		}
		}
		byte[] reply = r.frame();
		System.out.printf("portal stand-in: command 0x%02x, status %d, %d bytes%n", f[3], reply[6] & 0xff, reply.length);
		return reply;
	}

	static int checksum(byte[] f, int n) {
		int sum = 0;
		for (int i = 0; i < n; i++)
			sum += f[i] & 0xff;
		return sum & 0xffff;
	}

	// ---- the eight replies

	static void login(Data d, Req q, Reply r) {
		String user = q.text(), password = q.text();
		LocalDate day = q.date();
		Map<String, String> u = d.users.get(user);
		if (u == null || !u.get("password").equals(password)) {
			r.b(255);
			return;
		}
		List<String> names = Data.stationNames(u);
		r.b(5 * names.size());
		for (String name : names) {
			Set<String> serials = d.serials(name);
			r.t(name).t(d.stations.get(name).get("price")).t(num(d.energy(serials, t -> true)))
					.t(num(d.energy(serials, t -> t.toLocalDate().equals(day))))
					.t(d.stations.get(name).get("income style"));
		}
	}

	static void stationDetail(Data d, Req q, Reply r) {
		String name = q.text();
		LocalDate day = q.date();
		Map<String, String> s = d.stations.get(name);
		if (s == null) {
			r.b(0);
			return;
		}
		List<Map<String, String>> invs = d.invertersOf(name);
		boolean bare = invs.isEmpty(); // status 2: the 9 station texts only
		r.b(bare ? 2 : 1);
		if (!bare)
			r.b(invs.size() >> 8).b(invs.size() & 0xff);
		r.t(name).t(s.get("address")).t(s.get("size")).t(s.get("weather code"))
				.t(s.get("time zone")).t(s.get("service user")).t(s.get("service phone"))
				.t(s.get("weather temperature")).t(s.get("weather style"));
		if (bare)
			return;
		for (Map<String, String> inv : invs)
			r.t(inv.get("serial")).t(inv.get("rated power")).t(inv.get("general")).t(inv.get("detail name"))
					.t(num(d.energy(Set.of(inv.get("serial")), t -> true))).t(inv.get("comm state"));
		Set<String> serials = d.serials(name);
		double total = d.energy(serials, t -> true);
		List<Reading> newest = d.newest(serials);
		r.t(num(total)).t(newest.isEmpty() ? "" : newest.get(0).time().format(NEWEST))
				.t(num(newest.stream().mapToDouble(Reading::power).sum()))
				.t(num(total * Double.parseDouble(s.get("price"))))
				.t(s.get("co2")).t(s.get("so2")).t(s.get("coal")).t(s.get("oil"))
				.t(list(d.days(serials, day))).t(list(d.months(serials, day))).t(list(d.hours(serials, day)));
	}

	static void stationYear(Data d, Req q, Reply r) {
		String name = q.text();
		LocalDate day = q.date();
		if (!d.stations.containsKey(name)) {
			r.b(0);
			return;
		}
		Set<String> serials = d.serials(name);
		boolean dayData = d.readings.stream().anyMatch(x -> serials.contains(x.serial()) && x.time().toLocalDate().equals(day));
		r.b(dayData ? 1 : 3).values(d.months(serials, day)).values(d.days(serials, day));
		if (dayData)
			r.values(d.hours(serials, day));
	}

	static void stationMonth(Data d, Req q, Reply r) {
		String name = q.text();
		LocalDate month = LocalDate.of(1970 + q.b(), q.b(), 1);
		if (!d.stations.containsKey(name))
			r.b(0);
		else
			r.b(1).values(d.days(d.serials(name), month));
	}

	static void inverterInfo(Data d, Req q, Reply r) {
		Map<String, String> inv = d.inverters.get(q.text());
		if (inv == null) {
			r.b(3).b(0).b(0);
			return;
		}
		String serial = inv.get("serial");
		Set<String> one = Set.of(serial);
		Reading newest = d.newest(one).stream().findFirst().orElse(null);
		int status = newest == null ? 2 : inv.get("comm state").equals("1") ? 1 : 0;
		List<String> samples = status == 0 ? d.samples(serial, newest.time().toLocalDate()) : List.of();
		r.b(status).b(samples.size() >> 8).b(samples.size() & 0xff);
		for (String key : List.of("serial", "style", "rated power", "firmware", "model", "manufacturer",
				"firmware 1", "firmware 2", "general"))
			r.t(inv.get(key));
		if (status == 2)
			return;
		long hours = d.readings.stream().filter(x -> x.serial().equals(serial) && x.energy() > 0)
				.map(x -> x.time().withMinute(0).withSecond(0).withNano(0)).distinct().count();
		double p = newest.power();
		boolean threePhase = inv.get("style").equals("2"); // R, S and T share its power; others: all on R
		r.t(num(d.energy(one, t -> true)) + "," + hours + "," + inv.get("comm state") + ","
				+ (threePhase ? num(p / 3) + "," + num(p / 3) + "," + num(p / 3) : num(p) + ",0,0") + ",");
		if (status == 1)
			return;
		Set<Integer> faults = Data.faults(inv);
		StringBuilder live = new StringBuilder(num(newest.temperature()) + "," + num(p) + ",");
		for (int word = 0; word < 6; word++) {
			for (int bit = 0; bit < 32; bit++)
				live.append(faults.contains(word * 32 + bit) ? '1' : '0');
			live.append(',');
		}
		LocalDate day = newest.time().toLocalDate();
		r.t(newest.time().format(NEWEST)).t(live.toString()).t(list(d.months(one, day))).t(list(d.days(one, day)));
		samples.forEach(r::t);
	}

	static void inverterMonth(Data d, Req q, Reply r) {
		String serial = q.text();
		LocalDate day = q.date();
		if (!d.inverters.containsKey(serial)) {
			r.b(0).b(0);
			return;
		}
		List<String> samples = d.samples(serial, day);
		r.b(1).b(samples.size()).values(d.days(Set.of(serial), day));
		samples.forEach(r::t);
	}

	static void inverterYear(Data d, Req q, Reply r) {
		String serial = q.text();
		LocalDate day = q.date();
		if (!d.inverters.containsKey(serial)) {
			r.b(0).b(0).b(0);
			return;
		}
		List<String> samples = d.samples(serial, day);
		r.b(1).b(1).b(samples.size()).values(d.months(Set.of(serial), day)).values(d.days(Set.of(serial), day));
		samples.forEach(r::t);
	}

	static void inverterDay(Data d, Req q, Reply r) {
		String serial = q.text();
		LocalDate day = q.date();
		List<String> samples = d.inverters.containsKey(serial) ? d.samples(serial, day) : List.of();
		r.b(samples.size());
		samples.forEach(r::t);
	}

	/** Energy and power as short text: at most two decimals, no trailing zeros. */
	static String num(double v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** A list text: a comma after every value, "1.5,2,". */
	static String list(double[] values) {
		StringBuilder s = new StringBuilder();
		for (double v : values)
			s.append(num(v)).append(',');
		return s.toString();
	}

	// ---- frames

	/** Reads a request payload: texts (length byte + chars) and date bytes. */
	static final class Req {
		private final byte[] f;
		private int i = 6;

		Req(byte[] frame) {
			f = frame;
		}

		int b() {
			return f[i++] & 0xff;
		}

		String text() {
			int n = b();
			String s = new String(f, i, n, ISO_8859_1);
			i += n;
			return s;
		}

		LocalDate date() { // year - 1970, month, day
			return LocalDate.of(1970 + b(), b(), b());
		}
	}

	/** Builds a reply frame: header, payload bytes and texts, length and checksum. */
	static final class Reply {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Reply(int command) {
			out.writeBytes(new byte[] { 0x55, (byte) 0xAA, 0x11, (byte) command, 0, 0 });
		}

		Reply b(int v) {
			if (v < 0 || v > 255)
				throw new IllegalStateException("does not fit a byte: " + v);
			out.write(v);
			return this;
		}

		Reply t(String s) {
			byte[] x = s.getBytes(ISO_8859_1);
			b(x.length); // texts stay under 256 chars
			out.writeBytes(x);
			return this;
		}

		Reply values(double[] values) { // one text a value
			for (double v : values)
				t(num(v));
			return this;
		}

		byte[] frame() {
			byte[] f = Arrays.copyOf(out.toByteArray(), out.size() + 2);
			int len = f.length - 8, sum;
			if (f.length > MAX_FRAME)
				throw new IllegalStateException("reply of " + f.length + " bytes is past the client's " + MAX_FRAME);
			f[4] = (byte) (len >> 8);
			f[5] = (byte) len;
			sum = checksum(f, f.length - 2);
			f[f.length - 2] = (byte) (sum >> 8);
			f[f.length - 1] = (byte) sum;
			return f;
		}
	}

	// ---- data

	record Reading(LocalDateTime time, String serial, double power, double energy, double temperature) {
	}

	/** The data file's records: users, stations, inverters as field maps, readings. */
	static final class Data {
		static final Map<String, List<String>> FIELDS = Map.of(
				"user", List.of("name", "password", "stations"),
				"station", List.of("name", "price", "income style", "address", "size", "weather code", "time zone",
						"service user", "service phone", "weather temperature", "weather style", "co2", "so2", "coal", "oil"),
				"inverter", List.of("serial", "station", "rated power", "general", "detail name", "style", "firmware",
						"model", "manufacturer", "firmware 1", "firmware 2", "comm state", "fault codes"),
				"reading", List.of("time", "serial", "power", "energy", "temperature"),
				"network", List.of("delay", "datagram"));
		static final Set<String> NUMBERS = Set.of("price", "size", "time zone", "co2", "so2", "coal", "oil",
				"power", "energy", "temperature");
		static final Set<String> INTEGERS = Set.of("income style", "style", "comm state", "delay", "datagram");
		static final Pattern TIME = Pattern.compile("(today(?:-(\\d+))?|\\d{4}-\\d\\d-\\d\\d) (\\d\\d:\\d\\d(?::\\d\\d)?)");

		final Map<String, Map<String, String>> users = new LinkedHashMap<>(), stations = new LinkedHashMap<>(),
				inverters = new LinkedHashMap<>();
		final List<Reading> readings = new ArrayList<>();
		int delay, datagram = MAX_FRAME;

		static Data load(Path file) throws IOException {
			Data d = new Data();
			List<String> lines = Files.readAllLines(file, ISO_8859_1);
			for (int no = 1; no <= lines.size(); no++) {
				String line = lines.get(no - 1).strip();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				try {
					d.add(line.split("\\|", -1));
				} catch (RuntimeException e) {
					throw new IllegalArgumentException(file + ":" + no + ": " + e.getMessage(), e);
				}
			}
			d.check();
			return d;
		}

		private void add(String[] f) {
			List<String> names = FIELDS.get(f[0]);
			if (names == null || f.length != names.size() + 1)
				throw new IllegalArgumentException("expected a user, station, inverter, reading or network record with its fields");
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 0; i < names.size(); i++) {
				String key = names.get(i), v = f[i + 1].strip();
				if (NUMBERS.contains(key))
					Double.parseDouble(v);
				if (INTEGERS.contains(key))
					Integer.parseInt(v);
				m.put(key, v);
			}
			switch (f[0]) {
			case "user" -> users.put(m.get("name"), m);
			case "station" -> {
				if (!m.get("weather code").equals("null"))
					Integer.parseInt(m.get("weather code"));
				stations.put(m.get("name"), m);
			}
			case "inverter" -> {
				faults(m);
				inverters.put(m.get("serial"), m);
			}
			case "network" -> {
				delay = Integer.parseInt(m.get("delay"));
				datagram = Integer.parseInt(m.get("datagram"));
				if (datagram < 1)
					throw new IllegalArgumentException("a datagram holds at least one byte");
			}
			default -> readings.add(new Reading(time(m.get("time")), m.get("serial"), Double.parseDouble(m.get("power")),
					Double.parseDouble(m.get("energy")), Double.parseDouble(m.get("temperature"))));
			}
		}

		private void check() {
			users.values().forEach(u -> stationNames(u).forEach(s -> need(stations, s, "station")));
			inverters.values().forEach(i -> need(stations, i.get("station"), "station"));
			readings.forEach(r -> need(inverters, r.serial(), "inverter"));
		}

		private static void need(Map<String, ?> map, String key, String what) {
			if (!map.containsKey(key))
				throw new IllegalArgumentException("no " + what + " " + key);
		}

		static LocalDateTime time(String s) {
			Matcher m = TIME.matcher(s);
			if (!m.matches())
				throw new IllegalArgumentException("time is not 'yyyy-mm-dd hh:mm' or 'today[-N] hh:mm': " + s);
			LocalDate day = m.group(1).startsWith("today")
					? LocalDate.now().minusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
					: LocalDate.parse(m.group(1));
			return day.atTime(LocalTime.parse(m.group(3)));
		}

		static List<String> stationNames(Map<String, String> user) {
			return Arrays.stream(user.get("stations").split(",")).map(String::strip).filter(s -> !s.isEmpty()).toList();
		}

		static Set<Integer> faults(Map<String, String> inverter) {
			String codes = inverter.get("fault codes");
			Set<Integer> set = codes.equals("-") ? Set.of()
					: Set.copyOf(Arrays.stream(codes.split(",")).map(c -> Integer.parseInt(c.strip())).toList());
			if (set.stream().anyMatch(c -> c < 0 || c > 191))
				throw new IllegalArgumentException("fault codes run from 0 to 191: " + codes);
			return set;
		}

		List<Map<String, String>> invertersOf(String station) {
			return inverters.values().stream().filter(i -> i.get("station").equals(station)).toList();
		}

		Set<String> serials(String station) {
			return Set.copyOf(invertersOf(station).stream().map(i -> i.get("serial")).toList());
		}

		double energy(Set<String> serials, Predicate<LocalDateTime> when) {
			return readings.stream().filter(r -> serials.contains(r.serial()) && when.test(r.time()))
					.mapToDouble(Reading::energy).sum();
		}

		/** Energy summed into n slots; slot gives a reading time's slot, or -1 outside the period. */
		double[] slots(Set<String> serials, int n, ToIntFunction<LocalDateTime> slot) {
			double[] sums = new double[n];
			for (Reading r : readings) {
				int k = serials.contains(r.serial()) ? slot.applyAsInt(r.time()) : -1;
				if (k >= 0)
					sums[k] += r.energy();
			}
			return sums;
		}

		double[] hours(Set<String> serials, LocalDate day) { // the 24 hours of the day
			return slots(serials, 24, t -> t.toLocalDate().equals(day) ? t.getHour() : -1);
		}

		double[] days(Set<String> serials, LocalDate day) { // 31 days of the day's month, 0 past its end
			return slots(serials, 31, t -> t.getYear() == day.getYear() && t.getMonth() == day.getMonth()
					? t.getDayOfMonth() - 1 : -1);
		}

		double[] months(Set<String> serials, LocalDate day) { // the 12 months of the day's year
			return slots(serials, 12, t -> t.getYear() == day.getYear() ? t.getMonthValue() - 1 : -1);
		}

		/** The readings at the newest time of the inverters' readings; none without readings. */
		List<Reading> newest(Set<String> serials) {
			List<Reading> mine = readings.stream().filter(r -> serials.contains(r.serial())).toList();
			LocalDateTime last = mine.stream().map(Reading::time).max(Comparator.naturalOrder()).orElse(null);
			return mine.stream().filter(r -> r.time().equals(last)).toList();
		}

		/** The inverter's samples of the day, oldest first, each "hh:mm,power," */
		List<String> samples(String serial, LocalDate day) {
			return readings.stream().filter(r -> r.serial().equals(serial) && r.time().toLocalDate().equals(day))
					.sorted(Comparator.comparing(Reading::time))
					.map(r -> r.time().format(SAMPLE) + "," + num(r.power()) + ",").toList();
		}
	}
}
