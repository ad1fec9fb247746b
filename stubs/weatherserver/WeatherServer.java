// Stand-in, on 127.0.0.1, for the web APIs the app calls: a Dark Sky-shaped forecast API
// (/forecast/{lat},{lng}[,{unix time}]: the time machine answers that day), a Google-geocoding-shaped search and reverse
// geocoder (/geocode/json?address=..., /geocode/json?latlng={lat},{lng}), an IP-location service (/ip/json) and the
// country-by-IP service (/pep/gcc, plain text). Weather is computed from place and time (°F, mph, inches, mbar, Unix
// seconds); places come from the city table cities.txt beside this file. The IP location is the city named by ipCity.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {
	public static String citiesFile = "stubs/weatherserver/cities.txt";
	public String ipCity = "New York";
	private final List<String[]> cities = new ArrayList<>();
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		if (args.length > 1) s.ipCity = args[1];
		System.out.println("WeatherServer on http://127.0.0.1:" + s.getPort() + ", IP location " + s.ipCity);
	}

	public static WeatherServer start(int port) throws IOException {
		return new WeatherServer(port);
	}

	private WeatherServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(citiesFile), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty()) cities.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json", body;
		Map<String, String> q = new LinkedHashMap<>();
		if (ex.getRequestURI().getRawQuery() != null)
			for (String kv : ex.getRequestURI().getRawQuery().split("&"))
				q.put(kv.split("=")[0], URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		int code = 200;
		try {
			if (path.startsWith("/forecast/")) body = json(forecast(path.substring(10).split(",")));
			else if (path.equals("/geocode/json") && q.containsKey("latlng")) body = json(reverse(q.get("latlng").split(",")));
			else if (path.equals("/geocode/json")) body = json(search(q.get("address").trim().toLowerCase()));
			else if (path.equals("/ip/json")) body = json(ipLocation());
			else if (path.equals("/pep/gcc")) {
				body = city(ipCity)[2];
				type = "text/plain";
			} else {
				code = 404;
				body = json(obj("code", 404, "error", "Not found: " + path));
			}
		} catch (RuntimeException e) {
			// A missing address or a malformed number ends here as HTTP 400 with the Dark Sky
			// error shape, for geocoding too, where Google answers with status INVALID_REQUEST in
			// its JSON.
			code = 400;
			body = json(obj("code", 400, "error", "Bad request: " + e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	// ---- places
	private String[] city(String name) {
		for (String[] c : cities) if (c[0].equalsIgnoreCase(name)) return c;
		throw new IllegalArgumentException("no city " + name);
	}

	private String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : cities) {
			double dLng = Math.abs(lng - Double.parseDouble(c[5])) % 360, dLat = lat - Double.parseDouble(c[4]);
			dLng = Math.min(dLng, 360 - dLng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < bestD) {
				bestD = dLat * dLat + dLng * dLng;
				best = c;
			}
		}
		return best;
	}

	private static Map<String, Object> place(String[] c) {
		return obj("address_components", Arrays.asList(
						obj("long_name", c[0], "short_name", c[0], "types", Arrays.asList("locality", "political")),
						obj("long_name", c[3], "short_name", c[3], "types", Arrays.asList("administrative_area_level_1", "political")),
						obj("long_name", c[1], "short_name", c[2], "types", Arrays.asList("country", "political"))),
				"formatted_address", c[0] + (c[3].equals(c[0]) ? "" : ", " + c[3]) + ", " + c[1],
				"geometry", obj("location", obj("lat", Double.parseDouble(c[4]), "lng", Double.parseDouble(c[5])), "location_type", "APPROXIMATE"),
				"place_id", c[2] + "-" + c[0].replace(' ', '-'),
				"types", Arrays.asList("locality", "political"));
	}

	private Map<String, Object> search(String query) {
		List<Object> results = new ArrayList<>();
		// Matching is a case-insensitive substring test on the formatted address, so street
		// addresses or misspellings that Google would resolve give ZERO_RESULTS.
		for (String[] c : cities)
			if (((String) place(c).get("formatted_address")).toLowerCase().contains(query)) results.add(place(c));
		return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	private Map<String, Object> reverse(String[] latLng) {
		// Always exactly one result, the nearest table city; Google returns several results for a
		// point on land, from street level up to country level.
		return obj("results", Arrays.asList(place(nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])))), "status", "OK");
	}

	private Map<String, Object> ipLocation() {
		String[] c = city(ipCity);
		return obj("ip", "127.0.0.1", "city", c[0], "region", c[3], "country", c[1], "country_code", c[2],
				"latitude", Double.parseDouble(c[4]), "longitude", Double.parseDouble(c[5]), "timezone", c[6]);
	}

	// ---- weather
	private Map<String, Object> forecast(String[] p) {
		double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
		boolean timeMachine = p.length > 2;
		long now = timeMachine ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000;
		ZoneId zone = ZoneId.of(nearest(lat, lng)[6]);
		LocalDate day = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
		long firstHour = timeMachine ? day.atStartOfDay(zone).toEpochSecond() : now - now % 3600;
		List<Object> hours = new ArrayList<>(), days = new ArrayList<>();
		for (int i = 0; i < (timeMachine ? 24 : 49); i++) hours.add(point(lat, lng, firstHour + i * 3600L));
		// Eight days are listed even for a time-machine request, where Dark Sky gives a single
		// daily point for the requested day.
		for (int i = 0; i < 8; i++) days.add(daily(lat, lng, day.plusDays(i), zone));
		return obj("latitude", lat, "longitude", lng, "timezone", zone.getId(),
				"offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0,
				"currently", point(lat, lng, now), "hourly", obj("data", hours), "daily", obj("data", days), "flags", obj("units", "us"));
	}

	// slow pseudo weather systems: a value in -1..1 that changes with place and over hours
	private static double wave(double lat, double lng, long t, int k) {
		double h = t / 3600.0;
		return 0.6 * Math.sin(lat * 0.21 * k + lng * 0.13 + h / (7.0 + 3 * k)) + 0.4 * Math.sin(lng * 0.07 * k - lat * 0.05 + h / (17.0 + 5 * k) + k);
	}

	private static double dayOfYear(long t) {
		return ((t - 946684800L) / 86400.0) % 365.2422;
	}

	private static double declination(long t) {
		return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear(t) - 81) / 365.2422);
	}

	private static Map<String, Object> point(double lat, double lng, long t) {
		double phi = Math.toRadians(lat), dec = declination(t);
		double solarHour = ((t % 86400) / 3600.0 + lng / 15 + 48) % 24;
		double sinElevation = Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(Math.toRadians((solarHour - 12) * 15));
		double cloud = clamp(0.45 + 0.55 * wave(lat, lng, t, 1));
		double season = -Math.cos(2 * Math.PI * (dayOfYear(t) - 15) / 365.2422) * Math.signum(lat);
		double diurnal = 10 * (1 - 0.6 * cloud) * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
		double temp = 81 - 0.015 * lat * lat + 0.45 * Math.abs(lat) * season + diurnal + 4 * wave(lat, lng, t, 2);
		double humidity = clamp(0.45 + 0.3 * cloud + 0.2 * wave(lat, lng, t, 3) - 0.01 * diurnal);
		double probability = clamp((cloud - 0.65) * 3);
		double intensity = probability > 0.4 ? 0.25 * (probability - 0.4) : 0;
		double x = 0.5 + 0.5 * wave(lat, lng, t, 4), wind = 2 + 24 * x * x;
		double c = (temp - 32) / 1.8, g = Math.log(Math.max(humidity, 0.05)) + 17.62 * c / (243.12 + c);
		double feels = temp < 50 && wind > 3 ? 35.74 + 0.6215 * temp + (0.4275 * temp - 35.75) * Math.pow(wind, 0.16)
				: temp > 80 ? 0.5 * (temp + 61 + (temp - 68) * 1.2 + humidity * 9.4) : temp;
		String precipType = intensity == 0 ? null : temp < 32 ? "snow" : temp < 36 ? "sleet" : "rain";
		String[] sky = sky(cloud, intensity, precipType, wind, humidity, sinElevation > 0);
		return obj("time", t, "summary", sky[1], "icon", sky[0], "precipIntensity", round(intensity, 4),
				"precipProbability", round(probability, 2), "precipType", precipType, "temperature", round(temp, 2),
				"apparentTemperature", round(feels, 2), "dewPoint", round(243.12 * g / (17.62 - g) * 1.8 + 32, 2),
				"humidity", round(humidity, 2), "pressure", round(1013 + 12 * wave(lat, lng, t, 6) - 10 * probability, 1),
				"windSpeed", round(wind, 2), "windBearing", Math.round(180 + 179 * wave(lat, lng, t, 5)), "cloudCover", round(cloud, 2),
				"uvIndex", Math.max(0, Math.round(11 * sinElevation * (1 - 0.6 * cloud))), "visibility", round(10 - 6 * humidity * cloud, 2),
				"ozone", round(300 + 40 * wave(lat, lng, t, 7), 1));
	}

	private static Map<String, Object> daily(double lat, double lng, LocalDate date, ZoneId zone) {
		long start = date.atStartOfDay(zone).toEpochSecond();
		Map<String, Object> d = point(lat, lng, start + 14 * 3600);
		double min = 999, max = -999, feelsMax = -999, intensity = 0, probability = 0, uv = 0;
		String precipType = null;
		for (int h = 0; h < 24; h++) {
			Map<String, Object> p = point(lat, lng, start + h * 3600L);
			min = Math.min(min, (Double) p.get("temperature"));
			max = Math.max(max, (Double) p.get("temperature"));
			feelsMax = Math.max(feelsMax, (Double) p.get("apparentTemperature"));
			uv = Math.max(uv, (Long) p.get("uvIndex"));
			probability = Math.max(probability, (Double) p.get("precipProbability"));
			if ((Double) p.get("precipIntensity") > intensity) {
				intensity = (Double) p.get("precipIntensity");
				precipType = (String) p.get("precipType");
			}
		}
		double dec = declination(start), phi = Math.toRadians(lat);
		double h0 = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec))))));
		long noon = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + Math.round((12 - lng / 15) * 3600);
		String[] sky = sky((Double) d.get("cloudCover"), intensity, precipType, (Double) d.get("windSpeed"), (Double) d.get("humidity"), true);
		d.keySet().removeAll(Arrays.asList("temperature", "apparentTemperature", "visibility"));
		d.putAll(obj("time", start, "summary", sky[1], "icon", sky[0], "sunriseTime", noon - Math.round(h0 * 240),
				"sunsetTime", noon + Math.round(h0 * 240), "moonPhase", round(((start + 43200 - 947182440L) / 86400.0 / 29.530588853) % 1, 2),
				"precipIntensity", intensity, "precipProbability", probability, "precipType", precipType,
				"temperatureMin", min, "temperatureMax", max, "apparentTemperatureMax", feelsMax, "uvIndex", Math.round(uv)));
		return d;
	}

	private static String[] sky(double cloud, double intensity, String precipType, double wind, double humidity, boolean day) {
		if (intensity > 0)
			return new String[]{precipType, (intensity < 0.03 ? "Light " : intensity > 0.08 ? "Heavy " : "") + Character.toUpperCase(precipType.charAt(0)) + precipType.substring(1)};
		if (wind > 22) return new String[]{"wind", "Windy"};
		if (humidity > 0.92 && cloud > 0.7) return new String[]{"fog", "Foggy"};
		if (cloud > 0.85) return new String[]{"cloudy", "Overcast"};
		String part = day ? "-day" : "-night";
		if (cloud > 0.3) return new String[]{"partly-cloudy" + part, cloud > 0.6 ? "Mostly Cloudy" : "Partly Cloudy"};
		return new String[]{"clear" + part, "Clear"};
	}

	// ---- JSON
	private static double clamp(double v) {
		return Math.max(0, Math.min(1, v));
	}

	private static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o instanceof String) return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		return String.valueOf(o);
	}
}
