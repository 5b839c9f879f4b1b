/*
 * Answers the app's REST calls from a single in-memory JSON tree. load reads the data file and
 * adds each listed top-level array that is missing. It then expands every trip's Points into
 * sequentially numbered Locations, with haversine distances, running odometers and the trip's
 * start and end location ids, before routes maps "METHOD /path" keys to handlers. handle counts
 * requests in flight for quietFor, and answer parses the body and runs the handler while holding
 * the server's monitor, which state and outbox also take. answer turns a Fail into its status and
 * any other runtime error into 500. Handlers read and change the tree in place, and reply helpers
 * such as locationOut and tripsOut copy fields out, converting distances to the subscriber's
 * measurement system and times to their zone.
 */
package telematics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the telematics REST server the app talks to. A plain stand-in, but with real state:
 * everything is loaded from data.json beside it and every answer is computed from that state and
 * the request. It serves exactly /Controller/action with the method the app's request class uses.
 * Trips in data.json are expanded into located fixes (times in UTC, days counted back from today,
 * distances in km); replies show times in the subscriber's time zone and distances in the
 * subscriber's measurement system. E-mails, SMS and reports go to an outbox that is printed.
 * Run: java telematics.TelematicsServer [port, 0 = free] [data file]
 */
public class TelematicsServer {

    public static final Path DATA = Paths.get("stubs", "telematics", "data.json");
    /** How long a vehicle stays WaitingToArm/WaitingToDisarm before it settles. */
    public static final long ARM_DELAY_MS = 2000;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final double MILES_PER_KM = 0.621371;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Api> routes = new HashMap<>();
    private final List<Message> outbox = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new SecureRandom();
    private JsonObject db;
    private HttpServer http;
    private final AtomicInteger inHand = new AtomicInteger();
    private volatile long lastAnswered = System.currentTimeMillis();

    private interface Api {
        JsonElement call(JsonObject body);
    }

    /** An e-mail or SMS the server "sent". */
    public static final class Message {
        public final String channel, to, subject, body;

        Message(String channel, String to, String subject, String body) {
            this.channel = channel;
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "[outbox] " + channel + " to " + to + ": " + subject + "\n" + body;
        }
    }

    /** A failure answered with its status and {"Error": message}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        TelematicsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println(server.baseUrl());
    }

    public static TelematicsServer start(int port, Path dataFile) throws IOException {
        TelematicsServer server = new TelematicsServer();
        server.load(dataFile);
        server.routes();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The messages sent so far, oldest first. */
    public synchronized List<Message> outbox() {
        return new ArrayList<>(outbox);
    }

    /** A copy of the whole state, in the shape of data.json plus the expanded "Locations". */
    public synchronized JsonObject state() {
        for (JsonObject v : all("Vehicles"))
            settle(v);
        return db.deepCopy();
    }

    /** True when no request has been in hand for the given time: the test host waits for it. */
    public boolean quietFor(long millis) {
        return inHand.get() == 0 && System.currentTimeMillis() - lastAnswered >= millis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        inHand.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswered = System.currentTimeMillis();
            inHand.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Api api = routes.get(exchange.getRequestMethod() + " " + path);
            if (api == null)
                throw new Fail(routes.containsKey("POST " + path) || routes.containsKey("GET " + path) ? 405 : 404, "Not found");
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject body;
            try {
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw bad("The request body is not a JSON object.");
            }
            synchronized (this) {
                reply = api.call(body);
            }
        } catch (Fail f) {
            code = f.code;
            reply = obj("Error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = obj("Error", String.valueOf(e));
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private void post(String path, Api api) {
        routes.put("POST /" + path, api);
    }

    private void routes() {
        // Registration
        post("Registration/termsandconditions", b -> obj("Content", str(db, "TermsAndConditions")));
        post("Registration/requestonetimepassword", b -> {
            JsonObject s = account(text(b, "accountNumber"));
            String otp = String.format("%06d", random.nextInt(1000000));
            String to = deliver(s, str(b, "communicationType"), "Your one-time password", "Your one-time password is " + otp + ".");
            otps.put(str(s, "AccountNumber"), otp);
            return obj("Response", "A one-time password has been sent to " + to + ".");
        });
        post("Registration/registeruser", b -> {
            JsonObject s = account(text(b, "accountNumber"));
            if (!bool(b, "termsAndConditionsAccepted"))
                throw bad("Please accept the terms and conditions.");
            String otp = otps.get(str(s, "AccountNumber"));
            if (otp == null || !otp.equals(str(b, "oneTimePassword")))
                throw bad("The one-time password is incorrect.");
            String userName = text(b, "userName"), password = text(b, "password");
            if (userNamed(userName) != null)
                throw bad("The username " + userName + " is already taken.");
            otps.remove(str(s, "AccountNumber"));
            addUser(userName, password, s);
            return obj("Response", "Your account has been created.");
        });
        post("Registration/forgotpasswordemail", b -> remind(match(text(b, "email")), "Email", true));
        post("Registration/forgotpasswordsms", b -> remind(match(text(b, "sms")), "SMS", true));
        post("Registration/retrieveusername", b -> remind(match(text(b, "value")), str(b, "communicationType"), false));

        // Session and profile
        post("SafeAndSound/authenticate", b -> {
            JsonObject u = userNamed(text(b, "userName"));
            if (u == null || !str(u, "Password").equals(str(b, "password")))
                throw bad("Invalid username or password.");
            return obj("Response", token(u));
        });
        post("SafeAndSound/emergencynumber", b -> obj("Response", str(db, "EmergencyNumber")));
        post("SafeAndSound/subscriber", b -> subscriberOut(sub(b)));
        post("SafeAndSound/configurationsettings", b -> {
            sub(b);
            return db.get("Configuration").deepCopy();
        });
        routes.put("GET /SafeAndSound/gettimezones", b -> db.get("TimeZones").deepCopy());
        routes.put("GET /SafeAndSound/getmeasurementsystems", b -> db.get("MeasurementSystems").deepCopy());
        post("SafeAndSound/settimezone", b -> {
            JsonObject s = sub(b);
            String name = text(b, "timeZoneName");
            if (find("TimeZones", "Name", name) == null)
                throw bad("Unknown time zone " + name + ".");
            s.addProperty("TimeZoneName", name);
            return obj("Response", "Time zone updated.");
        });
        post("SafeAndSound/setmeasurementsystem", b -> {
            JsonObject s = sub(b);
            String name = text(b, "measurementSystem");
            if (!db.getAsJsonArray("MeasurementSystems").contains(new JsonPrimitive(name)))
                throw bad("Unknown measurement system " + name + ".");
            s.addProperty("MeasurementSystem", name);
            return obj("Response", "Measurement system updated.");
        });
        post("SafeAndSound/setdisplayvehiclename", b -> {
            JsonObject s = sub(b);
            String label = text(b, "vehicleDisplayName");
            if (!label.equals("Name") && !label.equals("Registration"))
                throw bad("The vehicle label must be Name or Registration.");
            s.addProperty("VehicleLabel", label);
            return obj("Response", "Vehicle label updated.");
        });
        post("SafeAndSound/setdriverslicenserenewdate", b -> {
            JsonObject s = sub(b);
            s.addProperty("LicenceRenewDate", when(str(b, "renewDate"), false).toLocalDate().toString());
            return obj("Response", "Licence renewal date updated.");
        });
        post("SafeAndSound/setdisplayvehicleids", b -> {
            JsonObject s = sub(b);
            Set<Long> ids = ids(b, "vehicleIds");
            if (ids == null) {
                s.remove("VehicleDisplayIDs");
            } else {
                JsonArray array = new JsonArray();
                for (long id : ids) {
                    vehicle(s, id);
                    array.add(id);
                }
                s.add("VehicleDisplayIDs", array);
            }
            return obj("Response", "Vehicle selection updated.");
        });
        post("SafeAndSound/changepassword", b -> {
            JsonObject u = user(str(b, "token"));
            if (!str(u, "Password").equals(str(b, "currentPassword")))
                throw bad("The current password is incorrect.");
            u.addProperty("Password", text(b, "newPassword"));
            return obj("Response", "Your password has been changed.");
        });

        // Vehicles, locations, arm state
        post("SafeAndSound/vehicles", b -> {
            JsonObject s = sub(b);
            Set<Long> only = ids(b, "vehicleIds");
            JsonArray out = new JsonArray();
            for (JsonObject v : vehiclesOf(s))
                if (only == null || only.contains(lng(v, "Id")))
                    out.add(vehicleOut(v, s));
            return out;
        });
        post("SafeAndSound/latestlocation", b -> {
            JsonObject s = sub(b);
            Set<Long> only = val(b, "vehicleId") != null ? Collections.singleton(lng(b, "vehicleId")) : ids(b, "vehicleIds");
            JsonArray out = new JsonArray();
            for (JsonObject v : vehiclesOf(s)) {
                JsonObject location = latest(v);
                if ((only == null || only.contains(lng(v, "Id"))) && location != null)
                    out.add(locationOut(location, s, address(b)));
            }
            return out;
        });
        post("SafeAndSound/getvehicle", b -> {
            JsonObject s = sub(b);
            return vehicleOut(vehicle(s, lng(b, "vehicleId")), s);
        });
        post("SafeAndSound/getarmstatus", b -> {
            JsonObject v = armable(b);
            return obj("ArmStatus", str(v, "ArmStatus"));
        });
        post("SafeAndSound/setarmstatus", b -> {
            JsonObject v = armable(b);
            String target = text(b, "status");
            if (!target.equals("Armed") && !target.equals("Disarmed"))
                throw bad("Unknown arm status " + target + ".");
            if (!target.equals(str(v, "ArmStatus")) && !target.equals(str(v, "ArmTarget"))) {
                v.addProperty("ArmStatus", target.equals("Armed") ? "WaitingToArm" : "WaitingToDisarm");
                v.addProperty("ArmTarget", target);
                v.addProperty("ArmDue", System.currentTimeMillis() + ARM_DELAY_MS);
            }
            return obj("ArmStatus", str(v, "ArmStatus"));
        });

        // Trips and alert history
        post("SafeAndSound/latesttrips", b -> {
            JsonObject s = sub(b);
            List<JsonObject> trips = trips(vehicle(s, lng(b, "vehicleId")));
            return tripsOut(trips.subList(0, Math.min(trips.size(), limit(b, "numberOfTrips"))), s, address(b));
        });
        post("SafeAndSound/latesttripsbydaterange", b -> {
            JsonObject s = sub(b);
            LocalDateTime from = utc(when(str(b, "fromDate"), false), s), to = utc(when(str(b, "toDate"), true), s);
            List<JsonObject> trips = new ArrayList<>();
            for (JsonObject t : trips(vehicle(s, lng(b, "vehicleId"))))
                if (within(time(start(t)), from, to))
                    trips.add(t);
            if ("OldestFirst".equalsIgnoreCase(str(b, "orderBy")))
                Collections.reverse(trips);
            return tripsOut(trips.subList(0, Math.min(trips.size(), limit(b, "numberOfTrips"))), s, address(b));
        });
        post("SafeAndSound/triplocations", b -> {
            JsonObject s = sub(b);
            JsonArray out = new JsonArray();
            for (JsonObject l : tripLocations(trip(s, b)))
                out.add(locationOut(l, s, address(b)));
            return out;
        });
        post("SafeAndSound/tripnotificationhistory", b -> {
            JsonObject s = sub(b);
            long tripId = lng(trip(s, b), "Id");
            List<JsonObject> alerts = new ArrayList<>();
            for (JsonObject a : all("Alerts"))
                if (lng(a, "TripId") == tripId)
                    alerts.add(a);
            alerts.sort(Comparator.comparing(a -> str(location(a), "DateTime")));
            return alertsOut(alerts, s, address(b));
        });
        post("SafeAndSound/updatetripinfo", b -> {
            JsonObject t = trip(sub(b), b);
            if (val(b, "isBusiness") == null)
                throw bad("isBusiness is required.");
            t.addProperty("IsBusiness", bool(b, "isBusiness"));
            return obj("Response", "Trip updated.");
        });
        post("SafeAndSound/notificationhistory", b -> {
            JsonObject s = sub(b);
            List<JsonObject> alerts = alerts(vehicle(s, lng(b, "vehicleId")), b, null, null);
            return alertsOut(alerts.subList(0, Math.min(alerts.size(), limit(b, "numberOfAlerts"))), s, address(b));
        });
        post("SafeAndSound/notificationhistorybydaterange", b -> {
            JsonObject s = sub(b);
            List<JsonObject> alerts = alerts(vehicle(s, lng(b, "vehicleId")), b,
                    utc(when(str(b, "fromDate"), false), s), utc(when(str(b, "toDate"), true), s));
            return alertsOut(alerts.subList(0, Math.min(alerts.size(), limit(b, "lastNoOfHistoryItems"))), s, address(b));
        });

        // Reports, e-mailed to the subscriber
        post("SafeAndSoundReporting/sendtripreport", b -> {
            JsonObject s = sub(b), v = vehicle(s, lng(b, "vehicleId"));
            LocalDateTime from = utc(when(str(b, "fromDateTime"), false), s), to = utc(when(str(b, "toDateTime"), true), s);
            StringBuilder text = new StringBuilder();
            List<JsonObject> trips = trips(v);
            Collections.reverse(trips);
            // A trip counts when it overlaps the period: without a search the app sends the
            // oldest listed trip's end and the newest one's start as the bounds.
            for (JsonObject t : trips) {
                JsonObject start = start(t), end = byId("Locations", lng(t, "EndLocationId"));
                if (!time(end).isBefore(from) && !time(start).isAfter(to))
                    text.append(local(str(start, "DateTime"), s)).append(' ').append(str(start, "GeoAddress")).append(" to ")
                            .append(local(str(end, "DateTime"), s)).append(' ').append(str(end, "GeoAddress")).append(", ")
                            .append(round1(dbl(t, "Distance") * per(s))).append(' ').append(unit(s))
                            .append(bool(t, "IsBusiness") ? ", business\n" : ", private\n");
            }
            return report(s, "Trip report for " + str(v, "Registration"), text, "No trips were found for the selected period.");
        });
        post("SafeAndSoundReporting/senddetailtripreport", b -> {
            JsonObject s = sub(b), t = trip(s, b);
            StringBuilder text = new StringBuilder();
            for (JsonObject l : tripLocations(t))
                text.append(local(str(l, "DateTime"), s)).append(' ').append(str(l, "GeoAddress")).append(", ")
                        .append(Math.round(dbl(l, "Speed") * per(s))).append(' ').append(speedUnit(s)).append('\n');
            return report(s, "Trip report for trip " + lng(t, "Id") + " of " + str(byId("Vehicles", lng(t, "VehicleId")), "Registration"), text, "");
        });
        post("SafeAndSoundReporting/sendalerthistoryreport", b -> {
            JsonObject s = sub(b), v = vehicle(s, lng(b, "vehicleId"));
            StringBuilder text = new StringBuilder();
            for (JsonObject a : alerts(v, new JsonObject(), utc(when(str(b, "fromDateTime"), false), s), utc(when(str(b, "toDateTime"), true), s)))
                text.append(local(str(location(a), "DateTime"), s)).append(' ').append(str(a, "Name")).append(": ")
                        .append(str(a, "Message")).append(", ").append(str(location(a), "GeoAddress")).append('\n');
            return report(s, "Alert history for " + str(v, "Registration"), text, "No alerts were found for the selected period.");
        });

        // Vehicle admin
        post("SafeAndSound/getnextservice", b -> {
            JsonObject s = sub(b), v = vehicle(s, lng(b, "vehicleId")), l = latest(v);
            double km = dbl(v, "LastServiceOdometer") + dbl(v, "ServiceInterval") - (l == null ? 0 : dbl(l, "Odometer"));
            return obj("DistanceToNextService", Math.round(km * per(s)));
        });
        post("SafeAndSound/setodometer", b -> {
            JsonObject s = sub(b), l = latest(vehicle(s, lng(b, "vehicleId")));
            long value = lng(b, "odometerValue");
            if (value <= 0 || l == null)
                throw bad("The odometer reading is not valid.");
            l.addProperty("Odometer", Math.round(value / per(s)));
            return obj("Response", "Odometer updated.");
        });
        post("SafeAndSound/setserviceinterval", b -> {
            JsonObject s = sub(b), v = vehicle(s, lng(b, "vehicleId"));
            long value = lng(b, "serviceInterval");
            if (value <= 0)
                throw bad("The service interval is not valid.");
            v.addProperty("ServiceInterval", Math.round(value / per(s)));
            return obj("Response", "Service interval updated.");
        });
        post("SafeAndSound/setnextservicedate", b -> {
            JsonObject v = vehicle(sub(b), lng(b, "vehicleId"));
            v.addProperty("NextServiceDate", when(str(b, "serviceDate"), false).format(ISO));
            return obj("Response", "Next service date updated.");
        });
        post("SafeAndSound/setlicencerenewaldate", b -> {
            JsonObject v = vehicle(sub(b), lng(b, "vehicleId"));
            v.addProperty("VehicleLicenceRenewalDate", when(str(b, "renewalDate"), false).format(ISO));
            return obj("Response", "Licence renewal date updated.");
        });
        post("SafeAndSound/setvehiclename", b -> {
            JsonObject v = vehicle(sub(b), lng(b, "vehicleId"));
            String name = str(b, "name") == null ? "" : str(b, "name").trim();
            long max = lng(db.getAsJsonObject("Configuration"), "MaxVehicleNameLength");
            if (name.length() > max)
                throw bad("The vehicle name may have at most " + max + " characters.");
            v.addProperty("VehicleName", name);
            return obj("Response", "Vehicle name updated.");
        });
        post("SafeAndSound/setdefaulttriptype", b -> {
            JsonObject v = vehicle(sub(b), lng(b, "vehicleId"));
            String type = text(b, "tripType");
            if (!type.equals("Business") && !type.equals("Private"))
                throw bad("The trip type must be Business or Private.");
            v.addProperty("DefaultTripType", type);
            return obj("Response", "Default trip type updated.");
        });

        // Behaviour
        post("SafeAndSound/driverscore", b -> driverScore(vehicle(sub(b), lng(b, "vehicleId")), b));
        post("SafeAndSound/getbehaviourgoals", b -> {
            JsonObject s = sub(b);
            JsonArray out = new JsonArray();
            for (JsonObject v : vehiclesOf(s)) {
                JsonObject goal = find("BehaviourGoals", "VehicleId", lng(v, "Id"));
                if (goal != null)
                    out.add(goal.deepCopy());
            }
            return out;
        });
        post("SafeAndSound/setbehaviourgoal", b -> {
            long id = lng(vehicle(sub(b), lng(b, "vehicleId")), "Id");
            double goal = dbl(b, "goal");
            if (goal < 0 || goal > 100)
                throw bad("The goal must be between 0 and 100.");
            JsonObject g = find("BehaviourGoals", "VehicleId", id);
            if (g == null) {
                g = obj("VehicleId", id);
                db.getAsJsonArray("BehaviourGoals").add(g);
            }
            g.addProperty("Goal", goal);
            return obj("Response", "Goal updated.");
        });

        // Geozones and alert rules
        post("SafeAndSound/geozones", b -> {
            long owner = lng(sub(b), "Id");
            JsonArray out = new JsonArray();
            for (JsonObject z : all("Geozones"))
                if (lng(z, "OwnerId") == owner)
                    out.add(z.deepCopy());
            return out;
        });
        post("SafeAndSound/addorupdategeozone", b -> {
            JsonObject s = sub(b), form = object(b, "geoZone");
            String name = text(form, "Name"), zone = text(form, "Zone"), meta = text(form, "EditorMetadata");
            try {
                JsonParser.parseString(meta).getAsJsonObject();
            } catch (RuntimeException e) {
                throw bad("The zone's editor metadata is not valid.");
            }
            JsonObject z = upsert("Geozones", "OwnerId", s, form);
            z.addProperty("Name", name);
            z.addProperty("Zone", zone);
            z.addProperty("EditorMetadata", meta);
            return z.deepCopy();
        });
        post("SafeAndSound/delete", b -> {
            JsonObject s = sub(b);
            String type = text(b, "type");
            if (type.equalsIgnoreCase("GEOZONE"))
                remove("Geozones", "OwnerId", s, lng(b, "id"));
            else if (type.equalsIgnoreCase("Notification"))
                remove("AlertNotifications", "VehicleOwnerId", s, lng(b, "id"));
            else
                throw bad("Unknown type " + type + ".");
            return obj("Response", "Deleted.");
        });
        post("SafeAndSound/getalertnotifications", b -> {
            long owner = lng(sub(b), "Id");
            JsonArray out = new JsonArray();
            for (JsonObject n : all("AlertNotifications"))
                if (lng(n, "VehicleOwnerId") == owner)
                    out.add(n.deepCopy());
            return out;
        });
        post("SafeAndSound/addorupdatealerts", b -> {
            JsonObject s = sub(b), form = object(b, "notification");
            String name = text(form, "Name"), type = text(form, "EditorMetadata");
            JsonObject n = upsert("AlertNotifications", "VehicleOwnerId", s, form);
            n.addProperty("Active", bool(form, "Active"));
            n.addProperty("MarkTripAsBusiness", bool(form, "MarkTripAsBusiness"));
            n.addProperty("Name", name);
            n.addProperty("EditorMetadata", type);
            for (String key : new String[]{"Channels", "Rules"})
                n.add(key, val(form, key) instanceof JsonArray ? val(form, key).deepCopy() : new JsonArray());
            return n.deepCopy();
        });

        // Push notifications
        post("SafeAndSound/registerdeviceforpushnotifications", b -> {
            JsonObject s = sub(b);
            String handle = text(b, "handle");
            JsonObject device = find("Devices", "Handle", handle);
            if (device == null) {
                device = obj("Handle", handle);
                db.getAsJsonArray("Devices").add(device);
            }
            device.addProperty("SubscriberId", lng(s, "Id"));
            device.addProperty("Platform", str(b, "platform"));
            return obj("Response", "Device registered.");
        });
        post("SafeAndSound/pushnotifications", b -> {
            JsonObject choices = pushChoices(sub(b));
            JsonArray groups = db.get("PushNotificationGroups").deepCopy().getAsJsonArray();
            for (JsonElement g : groups)
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("PushNotifications")) {
                    JsonElement choice = choices.get(str(p.getAsJsonObject(), "Id"));
                    if (choice != null)
                        p.getAsJsonObject().add("Active", choice);
                }
            return groups;
        });
        post("SafeAndSound/updatepushnotifications", b -> {
            JsonObject choices = pushChoices(sub(b));
            String id = String.valueOf(lng(b, "notificationId"));
            boolean known = false;
            for (JsonElement g : db.getAsJsonArray("PushNotificationGroups"))
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("PushNotifications"))
                    known |= id.equals(str(p.getAsJsonObject(), "Id"));
            if (!known)
                throw bad("Unknown notification " + id + ".");
            if (val(b, "active") == null)
                throw bad("active is required.");
            choices.addProperty(id, bool(b, "active"));
            return obj("Response", "Notification updated.");
        });

        // Shared access
        post("VehicleSharedAccess/sharedvehicleaccesslist", b -> {
            JsonObject s = sub(b);
            JsonArray out = new JsonArray();
            for (JsonObject a : all("SharedAccess"))
                if (lng(a, "GrantorId") == lng(s, "Id"))
                    out.add(accessOut(a, s));
            return out;
        });
        post("VehicleSharedAccess/vehiclessharedwithuser", b -> {
            JsonObject s = sub(b);
            JsonArray out = new JsonArray();
            for (JsonObject a : all("SharedAccess")) {
                JsonObject grantor = byId("Subscribers", lng(a, "GrantorId"));
                if (lng(a.getAsJsonObject("Owner"), "Id") != lng(s, "Id") || !bool(a, "Active"))
                    continue;
                for (JsonObject v : all("Vehicles"))
                    if (lng(v, "OwnerId") == lng(grantor, "Id") && covers(a, v)) {
                        JsonObject shared = new JsonObject();
                        shared.add("Owner", ownerOf(grantor));
                        shared.add("Vehicle", vehicleOut(v, s));
                        out.add(shared);
                    }
            }
            return out;
        });
        post("VehicleSharedAccess/confirmuser", b -> {
            JsonObject s = sub(b), form = object(b, "sharedVehicleAccess");
            JsonObject r = recipient(s, form), out = form.deepCopy();
            if (r == null) {
                JsonObject owner = object(form, "Owner").deepCopy();
                owner.addProperty("Id", 0);
                owner.addProperty("SubscriberId", "SAS" + (1000 + nextId("Subscribers")));
                out.add("Owner", owner);
            } else {
                out.add("Owner", ownerOf(r));
            }
            return out;
        });
        post("VehicleSharedAccess/addorupdatevehicleshareaccess", b -> {
            JsonObject s = sub(b), form = object(b, "sharedVehicleAccess");
            JsonArray ids = null;
            if (val(form, "Vehicles") != null) {
                ids = new JsonArray();
                for (JsonElement v : form.getAsJsonArray("Vehicles")) {
                    JsonObject own = byId("Vehicles", lng(v.getAsJsonObject(), "Id"));
                    if (own == null || lng(own, "OwnerId") != lng(s, "Id"))
                        throw bad("You can only share your own vehicles.");
                    ids.add(lng(own, "Id"));
                }
            }
            JsonObject a;
            if (optId(form) == 0) {
                JsonObject r = recipient(s, form);
                if (r == null)
                    r = newSubscriber(object(form, "Owner"), s);
                a = upsert("SharedAccess", "GrantorId", s, form);
                a.add("Owner", ownerOf(r));
            } else {
                a = upsert("SharedAccess", "GrantorId", s, form);
                for (String key : new String[]{"Name", "Surname", "Email", "CellNo"})
                    a.getAsJsonObject("Owner").addProperty(key, text(object(form, "Owner"), key));
            }
            a.addProperty("Active", bool(form, "Active"));
            if (ids == null)
                a.remove("VehicleIds");
            else
                a.add("VehicleIds", ids);
            return accessOut(a, s);
        });
        post("VehicleSharedAccess/deletevehiclesharedaccess", b -> {
            remove("SharedAccess", "GrantorId", sub(b), lng(b, "sharedVehicleAccessId"));
            return obj("Response", "Access removed.");
        });
        post("VehicleSharedAccess/deletevehiclesharedwithuser", b -> {
            JsonObject s = sub(b), v = byId("Vehicles", lng(b, "vehicleId"));
            boolean found = false;
            for (JsonObject a : all("SharedAccess"))
                if (v != null && lng(a.getAsJsonObject("Owner"), "Id") == lng(s, "Id") && lng(a, "GrantorId") == lng(v, "OwnerId") && covers(a, v)) {
                    JsonArray ids = new JsonArray();
                    for (JsonObject other : all("Vehicles"))
                        if (lng(other, "OwnerId") == lng(v, "OwnerId") && other != v && covers(a, other))
                            ids.add(lng(other, "Id"));
                    a.add("VehicleIds", ids);
                    found = true;
                }
            if (!found)
                throw bad("This vehicle is not shared with you.");
            return obj("Response", "The vehicle has been removed.");
        });
        post("VehicleSharedAccess/sendaccountdetailsemail", b -> accountDetails(b, "Email"));
        post("VehicleSharedAccess/sendaccountdetailssms", b -> accountDetails(b, "SMS"));

        // Help, feedback, work items
        post("SafeAndSound/getfaq", b -> db.get("Faq").deepCopy());
        post("AppDiagnostics/assistancetypes", b -> db.get("AssistanceTypes").deepCopy());
        post("AppDiagnostics/requestassistance", b -> {
            JsonObject trace = object(b, "traceInfo"), s = sub(trace);
            String message = text(trace, "message");
            send("Email", str(db, "SupportEmail"), "Assistance: " + str(trace, "assistanceType"),
                    message + "\nFrom: " + str(s, "Name") + " " + str(s, "Surname") + " <" + str(s, "EmailAddress") + ">\nDevice: " + str(trace, "version"));
            return obj("Response", "Thank you. Your request has been sent to our support team.");
        });
        post("WorkItemManager/getworkitemstatuslist", b -> {
            sub(b);
            return db.get("WorkItemStatuses").deepCopy();
        });
        post("WorkItemManager/getdriverworkitems", b -> {
            JsonObject s = sub(b);
            if (vehiclesOf(s).isEmpty())
                throw bad("Driver is not assigned to a vehicle.");
            JsonArray out = new JsonArray();
            for (JsonObject w : all("WorkItems"))
                if (lng(w, "SubscriberId") == lng(s, "Id"))
                    out.add(pick(w, "Id", "JobStatus", "Description", "CustomerName", "CustomerContact", "SpecialInstructions",
                            "PreferredTime", "PreferredDateTime", "Address"));
            return out;
        });
        post("WorkItemManager/setworkitemstatus", b -> {
            JsonObject s = sub(b), w = byId("WorkItems", lng(b, "id"));
            String status = text(b, "status");
            if (w == null || lng(w, "SubscriberId") != lng(s, "Id"))
                throw bad("Unknown work item.");
            if (!db.getAsJsonArray("WorkItemStatuses").contains(new JsonPrimitive(status)))
                throw bad("Unknown status " + status + ".");
            w.addProperty("JobStatus", status);
            return obj("Response", "Status updated.");
        });
    }

    // ---- State

    private void load(Path file) throws IOException {
        db = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (String key : new String[]{"Users", "Subscribers", "Vehicles", "Trips", "Alerts", "Locations", "SharedAccess", "Geozones",
                "AlertNotifications", "BehaviourGoals", "DriverScores", "Devices", "WorkItems", "PushNotificationGroups"})
            if (!db.has(key))
                db.add(key, new JsonArray());
        // Trips are driven in time order, so each vehicle's odometer grows from its StartOdometer.
        Map<Long, Double> odometers = new HashMap<>();
        for (JsonObject v : all("Vehicles"))
            odometers.put(lng(v, "Id"), dbl(v, "StartOdometer"));
        List<JsonObject> trips = all("Trips");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonObject t : trips)
            t.addProperty("StartTime", today.minusDays(lng(t, "DaysAgo")).atTime(LocalTime.parse(str(t, "At"))).format(ISO));
        trips.sort(Comparator.comparing(t -> str(t, "StartTime")));
        long locationId = 1;
        for (JsonObject t : trips) {
            long vehicleId = lng(t, "VehicleId"), step = lng(t, "IntervalMinutes");
            JsonArray points = t.getAsJsonArray("Points");
            double km = 0;
            for (int i = 0; i < points.size(); i++) {
                JsonArray p = points.get(i).getAsJsonArray(), near = points.get(i == 0 ? Math.min(1, points.size() - 1) : i - 1).getAsJsonArray();
                double d = i == 0 ? 0 : distance(near, p);
                km += d;
                odometers.put(vehicleId, odometers.get(vehicleId) + d);
                JsonObject l = obj("Id", locationId++);
                l.addProperty("VehicleId", vehicleId);
                l.addProperty("Latitude", p.get(0).getAsDouble());
                l.addProperty("Longitude", p.get(1).getAsDouble());
                l.addProperty("DateTime", time(t, "StartTime").plusMinutes(step * i).format(ISO));
                l.addProperty("GeoAddress", p.get(2).getAsString());
                l.addProperty("Speed", i == 0 || i == points.size() - 1 ? 0 : Math.round(d * 60 / step));
                l.addProperty("SpeedLimit", p.get(3).getAsInt());
                l.addProperty("Heading", i == 0 ? bearing(p, near) : bearing(near, p));
                l.addProperty("IsIgnitionOn", i < points.size() - 1);
                l.addProperty("Odometer", Math.round(odometers.get(vehicleId)));
                db.getAsJsonArray("Locations").add(l);
                t.addProperty(i == 0 ? "StartLocationId" : "EndLocationId", lng(l, "Id"));
            }
            t.addProperty("Distance", round1(km));
        }
        for (JsonObject a : all("Alerts")) {
            JsonObject t = byId("Trips", lng(a, "TripId"));
            a.addProperty("VehicleId", lng(t, "VehicleId"));
            a.addProperty("LocationId", lng(t, "StartLocationId") + lng(a, "Point"));
        }
    }

    private static double distance(JsonArray a, JsonArray b) {
        double la1 = Math.toRadians(a.get(0).getAsDouble()), la2 = Math.toRadians(b.get(0).getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(b.get(1).getAsDouble() - a.get(1).getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static long bearing(JsonArray a, JsonArray b) {
        double la1 = Math.toRadians(a.get(0).getAsDouble()), la2 = Math.toRadians(b.get(0).getAsDouble());
        double dLo = Math.toRadians(b.get(1).getAsDouble() - a.get(1).getAsDouble());
        double deg = Math.toDegrees(Math.atan2(Math.sin(dLo) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLo)));
        return Math.round((deg + 360) % 360);
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key))
            list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String key, String field, Object value) {
        for (JsonObject o : all(key))
            if (String.valueOf(value).equals(str(o, field)))
                return o;
        return null;
    }

    private JsonObject byId(String key, long id) {
        return find(key, "Id", id);
    }

    private long nextId(String key) {
        long max = 0;
        for (JsonObject o : all(key))
            max = Math.max(max, lng(o, "Id"));
        return max + 1;
    }

    /** The owner's record with the form's Id, or a new one when the Id is absent or 0. */
    private JsonObject upsert(String key, String ownerField, JsonObject owner, JsonObject form) {
        long id = optId(form);
        if (id == 0) {
            JsonObject o = obj("Id", nextId(key));
            o.addProperty(ownerField, lng(owner, "Id"));
            db.getAsJsonArray(key).add(o);
            return o;
        }
        JsonObject o = byId(key, id);
        if (o == null || lng(o, ownerField) != lng(owner, "Id"))
            throw bad("Not found.");
        return o;
    }

    private void remove(String key, String ownerField, JsonObject owner, long id) {
        JsonArray array = db.getAsJsonArray(key);
        for (int i = 0; i < array.size(); i++) {
            JsonObject o = array.get(i).getAsJsonObject();
            if (lng(o, "Id") == id && lng(o, ownerField) == lng(owner, "Id")) {
                array.remove(i);
                return;
            }
        }
        throw bad("Not found.");
    }

    // ---- Users and subscribers

    private static String token(JsonObject user) {
        return UUID.nameUUIDFromBytes((str(user, "UserName") + "\n" + str(user, "Password")).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private JsonObject user(String token) {
        for (JsonObject u : all("Users"))
            if (token(u).equals(token))
                return u;
        throw new Fail(401, "Invalid token");
    }

    /** The subscriber whose token the body carries. */
    private JsonObject sub(JsonObject body) {
        return byId("Subscribers", lng(user(str(body, "token")), "SubscriberId"));
    }

    private JsonObject userNamed(String name) {
        for (JsonObject u : all("Users"))
            if (str(u, "UserName").equalsIgnoreCase(name.trim()))
                return u;
        return null;
    }

    private void addUser(String userName, String password, JsonObject s) {
        JsonObject u = obj("UserName", userName);
        u.addProperty("Password", password);
        u.addProperty("SubscriberId", lng(s, "Id"));
        db.getAsJsonArray("Users").add(u);
    }

    private JsonObject account(String number) {
        for (JsonObject s : all("Subscribers"))
            if (str(s, "AccountNumber").equalsIgnoreCase(number.trim()))
                return s;
        throw bad("Unknown account number " + number + ".");
    }

    /** The subscriber with this account number, e-mail address or cellphone number. */
    private JsonObject match(String value) {
        String v = value.replace(" ", "");
        for (JsonObject s : all("Subscribers"))
            for (String key : new String[]{"AccountNumber", "EmailAddress", "CellNo"})
                if (v.equalsIgnoreCase(String.valueOf(str(s, key)).replace(" ", "")))
                    return s;
        throw bad("No account matches " + value + ".");
    }

    private JsonElement remind(JsonObject s, String channel, boolean withPassword) {
        StringBuilder text = new StringBuilder();
        for (JsonObject u : all("Users"))
            if (lng(u, "SubscriberId") == lng(s, "Id"))
                text.append("Username: ").append(str(u, "UserName")).append(withPassword ? ", password: " + str(u, "Password") : "").append('\n');
        if (text.length() == 0)
            throw bad("No login exists for this account yet.");
        String to = deliver(s, channel, "Your login details", text.toString());
        return obj("Response", "Your login details have been sent to " + to + ".");
    }

    private JsonElement accountDetails(JsonObject b, String channel) {
        JsonObject s = byId("Subscribers", lng(b, "ownerId"));
        if (s == null)
            throw bad("Unknown person.");
        return remind(s, channel, true);
    }

    /** Validates a share form's Owner and returns the existing subscriber it names, or null. */
    private JsonObject recipient(JsonObject s, JsonObject form) {
        JsonObject owner = object(form, "Owner");
        text(owner, "Name");
        text(owner, "Surname");
        text(owner, "CellNo");
        String email = text(owner, "Email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw bad("The e-mail address " + email + " is not valid.");
        JsonObject r = null;
        for (JsonObject o : all("Subscribers"))
            if (email.trim().equalsIgnoreCase(str(o, "EmailAddress")))
                r = o;
        if (r == null)
            return null;
        if (lng(r, "Id") == lng(s, "Id"))
            throw bad("You cannot share vehicles with yourself.");
        for (JsonObject a : all("SharedAccess"))
            if (optId(form) == 0 && lng(a, "GrantorId") == lng(s, "Id") && lng(a.getAsJsonObject("Owner"), "Id") == lng(r, "Id"))
                throw bad("Your vehicles are already shared with " + str(r, "Name") + ".");
        return r;
    }

    /** A new account and login for someone vehicles are shared with. */
    private JsonObject newSubscriber(JsonObject owner, JsonObject grantor) {
        JsonObject r = obj("Id", nextId("Subscribers"));
        r.addProperty("AccountNumber", "SAS" + (1000 + lng(r, "Id")));
        r.addProperty("Name", str(owner, "Name"));
        r.addProperty("Surname", str(owner, "Surname"));
        r.addProperty("EmailAddress", str(owner, "Email").trim());
        r.addProperty("CellNo", str(owner, "CellNo"));
        r.addProperty("MeasurementSystem", str(grantor, "MeasurementSystem"));
        r.addProperty("TimeZoneName", str(grantor, "TimeZoneName"));
        r.addProperty("VehicleLabel", "Registration");
        db.getAsJsonArray("Subscribers").add(r);
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++)
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        addUser(str(r, "EmailAddress"), password.toString(), r);
        return r;
    }

    private JsonObject pushChoices(JsonObject s) {
        if (!(val(s, "PushChoices") instanceof JsonObject))
            s.add("PushChoices", new JsonObject());
        return s.getAsJsonObject("PushChoices");
    }

    // ---- Vehicles and telemetry

    private List<JsonObject> vehiclesOf(JsonObject s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : all("Vehicles")) {
            boolean visible = lng(v, "OwnerId") == lng(s, "Id");
            for (JsonObject a : all("SharedAccess"))
                visible |= bool(a, "Active") && lng(a.getAsJsonObject("Owner"), "Id") == lng(s, "Id")
                        && lng(a, "GrantorId") == lng(v, "OwnerId") && covers(a, v);
            if (visible)
                list.add(v);
        }
        return list;
    }

    /** Whether an access covers a vehicle of its grantor; no VehicleIds means all of them. */
    private static boolean covers(JsonObject access, JsonObject v) {
        JsonElement ids = val(access, "VehicleIds");
        return ids == null || ids.getAsJsonArray().contains(v.get("Id"));
    }

    private JsonObject vehicle(JsonObject s, long id) {
        for (JsonObject v : vehiclesOf(s))
            if (lng(v, "Id") == id)
                return v;
        throw bad("Unknown vehicle " + id + ".");
    }

    /** The vehicle of the request, if its service deal allows arming. */
    private JsonObject armable(JsonObject b) {
        JsonObject v = vehicle(sub(b), lng(b, "vehicleId"));
        for (JsonElement f : db.getAsJsonObject("Configuration").getAsJsonArray("Features"))
            if (str(v, "ServiceDeal").equals(str(f.getAsJsonObject(), "Name")) && "Enabled".equals(str(f.getAsJsonObject(), "ArmDisarmExt"))) {
                settle(v);
                return v;
            }
        throw bad("Arm and disarm is not enabled for this vehicle.");
    }

    private static void settle(JsonObject v) {
        if (val(v, "ArmTarget") != null && System.currentTimeMillis() >= lng(v, "ArmDue")) {
            v.add("ArmStatus", v.remove("ArmTarget"));
            v.remove("ArmDue");
        }
    }

    private JsonObject latest(JsonObject v) {
        JsonObject latest = null;
        for (JsonObject l : all("Locations"))
            if (lng(l, "VehicleId") == lng(v, "Id") && (latest == null || str(l, "DateTime").compareTo(str(latest, "DateTime")) >= 0))
                latest = l;
        return latest;
    }

    /** The vehicle's trips, newest first. */
    private List<JsonObject> trips(JsonObject v) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject t : all("Trips"))
            if (lng(t, "VehicleId") == lng(v, "Id"))
                trips.add(t);
        trips.sort(Comparator.comparing((JsonObject t) -> str(start(t), "DateTime")).reversed());
        return trips;
    }

    private JsonObject start(JsonObject trip) {
        return byId("Locations", lng(trip, "StartLocationId"));
    }

    private JsonObject trip(JsonObject s, JsonObject b) {
        JsonObject t = byId("Trips", lng(b, "tripId"));
        if (t == null)
            throw bad("Unknown trip.");
        vehicle(s, lng(t, "VehicleId"));
        return t;
    }

    private List<JsonObject> tripLocations(JsonObject t) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : all("Locations"))
            if (lng(l, "VehicleId") == lng(t, "VehicleId") && lng(l, "Id") >= lng(t, "StartLocationId") && lng(l, "Id") <= lng(t, "EndLocationId"))
                list.add(l);
        return list;
    }

    private JsonObject location(JsonObject alert) {
        return byId("Locations", lng(alert, "LocationId"));
    }

    /** The vehicle's alerts, newest first, of the request's message type (0 = all) and in the range when given. */
    private List<JsonObject> alerts(JsonObject v, JsonObject b, LocalDateTime from, LocalDateTime to) {
        long type = val(b, "notificationMessageTypeId") == null ? 0 : lng(b, "notificationMessageTypeId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : all("Alerts"))
            if (lng(a, "VehicleId") == lng(v, "Id") && (type == 0 || val(a, "EventId") != null && lng(a, "EventId") == type)
                    && (from == null || within(time(location(a)), from, to)))
                list.add(a);
        list.sort(Comparator.comparing((JsonObject a) -> str(location(a), "DateTime")).reversed());
        return list;
    }

    private JsonObject driverScore(JsonObject v, JsonObject b) {
        JsonObject data = find("DriverScores", "VehicleId", lng(v, "Id"));
        if (data == null)
            throw bad("There is no driving behaviour data for this vehicle yet.");
        JsonArray categories = data.getAsJsonArray("Categories"), weeks = data.getAsJsonArray("Weeks");
        long days = val(b, "lastNoOfDay") == null ? 90 : lng(b, "lastNoOfDay");
        int count = (int) Math.max(1, Math.min(weeks.size(), (days + 6) / 7));
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY);
        double[] totals = new double[categories.size()];
        JsonArray periods = new JsonArray();
        for (int w = weeks.size() - count; w < weeks.size(); w++) {
            JsonArray scores = weeks.get(w).getAsJsonArray();
            JsonObject period = obj("Name", "Week of " + monday.minusWeeks(weeks.size() - 1 - w));
            period.add("Category", categoriesOut(categories, scores, 1));
            period.addProperty("Score", weighted(period.getAsJsonArray("Category")));
            periods.add(period);
            for (int c = 0; c < totals.length; c++)
                totals[c] += scores.get(c).getAsDouble();
        }
        JsonArray average = new JsonArray();
        for (double total : totals)
            average.add(total);
        JsonObject out = obj("VehicleId", lng(v, "Id"));
        out.add("Categories", categoriesOut(categories, average, count));
        out.addProperty("Score", weighted(out.getAsJsonArray("Categories")));
        out.add("Periods", periods);
        JsonArray incidents = new JsonArray();
        if (bool(b, "includeIncidents"))
            for (JsonObject a : alerts(v, new JsonObject(), null, null))
                if (val(a, "Deduction") != null) {
                    JsonObject incident = obj("Deduction", dbl(a, "Deduction"));
                    incident.add("Location", locationOut(location(a), sub(b), true));
                    incidents.add(incident);
                }
        out.add("Incidents", incidents);
        return out;
    }

    private static JsonArray categoriesOut(JsonArray categories, JsonArray scores, int divisor) {
        JsonArray out = new JsonArray();
        for (int c = 0; c < categories.size(); c++) {
            JsonObject category = categories.get(c).getAsJsonObject().deepCopy();
            category.addProperty("Score", round1(scores.get(c).getAsDouble() / divisor));
            out.add(category);
        }
        return out;
    }

    private static double weighted(JsonArray categories) {
        double sum = 0, weights = 0;
        for (JsonElement c : categories) {
            sum += dbl(c.getAsJsonObject(), "Score") * dbl(c.getAsJsonObject(), "Weight");
            weights += dbl(c.getAsJsonObject(), "Weight");
        }
        return weights == 0 ? 0 : round1(sum / weights);
    }

    private JsonElement report(JsonObject s, String subject, StringBuilder text, String empty) {
        if (text.length() == 0)
            return obj("Response", empty);
        send("Email", str(s, "EmailAddress"), subject, text.toString());
        return obj("Response", "The report has been e-mailed to " + str(s, "EmailAddress") + ".");
    }

    // ---- Replies (keys as the app's model classes read them)

    private static JsonObject subscriberOut(JsonObject s) {
        JsonObject o = pick(s, "Id", "Name", "Surname", "EmailAddress", "CellNo", "MeasurementSystem", "TimeZoneName", "VehicleLabel", "LicenceRenewDate");
        if (val(s, "VehicleDisplayIDs") != null) {
            o.add("VehicleDisplayIDs", s.get("VehicleDisplayIDs").deepCopy());
            o.add("DisplayVehicleIds", s.get("VehicleDisplayIDs").deepCopy());
        }
        return o;
    }

    private static JsonObject ownerOf(JsonObject s) {
        JsonObject o = pick(s, "Id", "Name", "Surname", "CellNo");
        o.addProperty("Email", str(s, "EmailAddress"));
        o.addProperty("SubscriberId", str(s, "AccountNumber"));
        return o;
    }

    private static JsonObject vehicleOut(JsonObject v, JsonObject s) {
        settle(v);
        JsonObject o = pick(v, "Id", "Registration", "VehicleName", "Make", "Model", "ManufactureYear", "ServiceDeal", "ArmStatus",
                "DefaultTripType", "NextServiceDate", "VehicleLicenceRenewalDate");
        o.addProperty("ServiceInterval", Math.round(dbl(v, "ServiceInterval") * per(s)));
        return o;
    }

    private static JsonObject locationOut(JsonObject l, JsonObject s, boolean address) {
        JsonObject o = pick(l, "Id", "VehicleId", "Latitude", "Longitude", "Heading", "IsIgnitionOn");
        o.addProperty("DateTime", local(str(l, "DateTime"), s));
        if (address)
            o.addProperty("GeoAddress", str(l, "GeoAddress"));
        for (String key : new String[]{"Speed", "SpeedLimit", "Odometer"})
            o.addProperty(key, Math.round(dbl(l, key) * per(s)));
        return o;
    }

    private JsonArray tripsOut(List<JsonObject> trips, JsonObject s, boolean address) {
        JsonArray out = new JsonArray();
        for (JsonObject t : trips) {
            JsonObject start = start(t), end = byId("Locations", lng(t, "EndLocationId")), o = obj("Id", lng(t, "Id"));
            o.add("TripStart", locationOut(start, s, address));
            o.add("TripEnd", locationOut(end, s, address));
            o.addProperty("Distance", round1(dbl(t, "Distance") * per(s)));
            long seconds = Duration.between(time(start), time(end)).getSeconds();
            JsonObject duration = obj("Hours", seconds / 3600);
            duration.addProperty("Minutes", seconds / 60 % 60);
            duration.addProperty("Seconds", seconds % 60);
            o.add("Duration", duration);
            o.addProperty("IsBusiness", bool(t, "IsBusiness"));
            int alerts = 0;
            for (JsonObject a : all("Alerts"))
                alerts += lng(a, "TripId") == lng(t, "Id") ? 1 : 0;
            o.addProperty("NotificationCount", alerts);
            out.add(o);
        }
        return out;
    }

    private JsonArray alertsOut(List<JsonObject> alerts, JsonObject s, boolean address) {
        JsonArray out = new JsonArray();
        for (JsonObject a : alerts) {
            JsonObject o = pick(a, "Id", "Name", "Message", "Category", "Active");
            o.add("Location", locationOut(location(a), s, address));
            out.add(o);
        }
        return out;
    }

    private JsonObject accessOut(JsonObject a, JsonObject grantor) {
        JsonObject o = pick(a, "Id", "Active");
        o.add("Owner", a.get("Owner").deepCopy());
        if (val(a, "VehicleIds") != null) {
            JsonArray vehicles = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("VehicleIds"))
                vehicles.add(vehicleOut(byId("Vehicles", id.getAsLong()), grantor));
            o.add("Vehicles", vehicles);
        }
        return o;
    }

    // ---- Outbox

    private void send(String channel, String to, String subject, String body) {
        Message m = new Message(channel, to, subject, body.trim());
        outbox.add(m);
        System.out.println(m);
    }

    /** Sends to the subscriber's e-mail address or cellphone and returns the address used. */
    private String deliver(JsonObject s, String channel, String subject, String body) {
        String to = "Email".equalsIgnoreCase(channel) ? str(s, "EmailAddress") : "SMS".equalsIgnoreCase(channel) ? str(s, "CellNo") : null;
        if (to == null)
            throw bad("Unknown communication type " + channel + ".");
        send("Email".equalsIgnoreCase(channel) ? "Email" : "SMS", to, subject, body);
        return to;
    }

    // ---- Units and times

    private static double per(JsonObject s) {
        return "Imperial".equals(str(s, "MeasurementSystem")) ? MILES_PER_KM : 1;
    }

    private static String unit(JsonObject s) {
        return per(s) == 1 ? "km" : "mi";
    }

    private static String speedUnit(JsonObject s) {
        return per(s) == 1 ? "km/h" : "mph";
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static ZoneId zone(JsonObject s) {
        try {
            return ZoneId.of(str(s, "TimeZoneName"));
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    /** A stored UTC time as the subscriber's local time. */
    private static String local(String utc, JsonObject s) {
        return LocalDateTime.parse(utc).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone(s)).format(ISO);
    }

    /** A subscriber's local time as UTC. */
    private static LocalDateTime utc(LocalDateTime local, JsonObject s) {
        return local.atZone(zone(s)).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    private static LocalDateTime time(JsonObject o) {
        return time(o, "DateTime");
    }

    private static LocalDateTime time(JsonObject o, String key) {
        return LocalDateTime.parse(str(o, key));
    }

    private static boolean within(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
        return !t.isBefore(from) && !t.isAfter(to);
    }

    /** Parses yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd; a plain date ends its day when end is set. */
    private static LocalDateTime when(String text, boolean end) {
        if (text == null || text.trim().isEmpty())
            throw bad("A date is required.");
        String t = text.trim();
        try {
            if (t.length() == 10)
                return end ? LocalDate.parse(t).atTime(23, 59, 59) : LocalDate.parse(t).atStartOfDay();
            return LocalDateTime.parse(t.replace(' ', 'T'));
        } catch (DateTimeParseException e) {
            throw bad("The date " + text + " is not valid.");
        }
    }

    // ---- JSON helpers

    private static Fail bad(String message) {
        return new Fail(400, message);
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number)
            o.addProperty(key, (Number) value);
        else
            o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys)
            if (val(from, key) != null)
                o.add(key, from.get(key).deepCopy());
        return o;
    }

    private static JsonElement val(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = val(o, key);
        return e == null ? null : e.getAsString();
    }

    /** A required non-blank string. */
    private static String text(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty())
            throw bad(key + " is required.");
        return s;
    }

    private static JsonObject object(JsonObject o, String key) {
        if (!(val(o, key) instanceof JsonObject))
            throw bad(key + " is required.");
        return o.getAsJsonObject(key);
    }

    private static long lng(JsonObject o, String key) {
        try {
            return val(o, key).getAsLong();
        } catch (RuntimeException e) {
            throw bad(key + " is missing or not a number.");
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return val(o, key).getAsDouble();
        } catch (RuntimeException e) {
            throw bad(key + " is missing or not a number.");
        }
    }

    private static long optId(JsonObject o) {
        return val(o, "Id") == null ? 0 : lng(o, "Id");
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = val(o, key);
        return e != null && e.getAsBoolean();
    }

    /** includeAddress, true unless sent as false. */
    private static boolean address(JsonObject b) {
        return val(b, "includeAddress") == null || bool(b, "includeAddress");
    }

    /** A count limit; absent or not positive means no limit. */
    private static int limit(JsonObject b, String key) {
        long n = val(b, key) == null ? 0 : lng(b, key);
        return n > 0 ? (int) Math.min(n, Integer.MAX_VALUE) : Integer.MAX_VALUE;
    }

    /** The ids of a number array; null when absent or empty, which means all. */
    private static Set<Long> ids(JsonObject b, String key) {
        if (!(val(b, key) instanceof JsonArray) || b.getAsJsonArray(key).size() == 0)
            return null;
        Set<Long> ids = new HashSet<>();
        try {
            for (JsonElement e : b.getAsJsonArray(key))
                ids.add(e.getAsLong());
        } catch (RuntimeException e) {
            throw bad(key + " must hold numbers.");
        }
        return ids;
    }
}
