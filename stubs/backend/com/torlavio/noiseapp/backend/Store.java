/*
 * Stand-in for the Noise App's back end (not the real server): the in-memory state that
 * BackendServer answers from. It holds the seeded reference data and users, the sessions, the
 * complaints with their addresses, recordings, messages and logs, the activity, and a revision
 * counter for sync. Its public methods also play the provider's side for tests (approve a user,
 * post a message, change a complaint's status). Callers hold the store's lock (synchronized on it).
 */
package com.torlavio.noiseapp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

public class Store {

    /** Dates are written as the app's DateFormatter reads them, in this zone (the app's TIMEZONE). */
    public static final String TIMEZONE = "Europe/London";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Region ids (the app's <XX>_REGION_ID settings). */
    public static final int REGION_UK = 1, REGION_IE = 2, REGION_TH = 3, REGION_AU = 4, REGION_NZ = 5;

    /** The status new complaints get (ConfirmationActivity's DEFAULT_STATUS_ID). */
    public static final int STATUS_NEW = 1;
    public static final int ROLE_PROVIDER_STAFF = 2;
    /** Config.ROLES.Public. */
    public static final int ROLE_PUBLIC = 3;
    /** Config.PLANS.PersonalDiary. */
    public static final int PLAN_PERSONAL_DIARY = 1;
    /** Reports one payment transaction (or its renewal) buys. */
    public static final int REPORTS_PER_PURCHASE = 10;

    public static final String ACTIVITY_WAITING_APPROVAL = "Waiting Approval";
    public static final String ACTIVITY_APPROVED = "Approved";
    public static final String ACTIVITY_MESSAGE = "Message";

    /** Keys the app's serializers write and the store keeps for addresses and recordings. */
    static final String[] ADDRESS_KEYS = {"address_1", "address_2", "city", "post_code", "lat", "lng", "gps", "parentId"};
    static final String[] RECORDING_KEYS = {"lat", "lng", "comment", "duration", "noise_intensity", "gps_accuracy",
            "is_online", "noise_complaint_location_id", "noise_complaint_source_id", "server_time"};

    // ---- entities ----

    public static class Entity {
        public int id;
        public String objectId;
        public String createdAt;
        public String updatedAt;
        public int revision;
    }

    public static class Named extends Entity {
        public String name;
    }

    public static class Source extends Named {
        public Integer parentId;
    }

    public static class Provider extends Named {
        public int regionId;
        public String email;
        public String phone;
        public Integer maxRecordingsPerDay;
        /** Source id → enabled, the provider's pivot rows. */
        public Map<Integer, Boolean> sources = new LinkedHashMap<>();
    }

    public static class Address extends Entity {
        public JsonObject fields = new JsonObject();
    }

    public static class Licence extends Entity {
        public int userId;
        public String termsAgreed;
        public String reasonableUseSigned;
    }

    public static class PaymentTransaction extends Entity {
        public int userId;
        public int maxReports;
        public int usedReports;
    }

    public static class User extends Entity {
        public String firstName, lastName, email, telephone, password;
        public List<Integer> roles = new ArrayList<>();
        public Integer providerId;
        public Integer planId;
        /** A user who signed up through a provider is blocked until the provider approves them. */
        public boolean approved;
        public Address address;
        public Licence licence;
        public PaymentTransaction payment;
    }

    public static class Recording extends Entity {
        public int complaintId;
        public JsonObject fields = new JsonObject();
        public String audioName;
        public byte[] audio;
    }

    public static class Message extends Entity {
        public int complaintId;
        public int senderId;
        public String text;
        public boolean readByPublic;
    }

    public static class Log extends Entity {
        public int complaintId;
        public int statusId;
        public String comment;
    }

    public static class Complaint extends Entity {
        public int userId;
        public int statusId;
        public Address address;
        public List<Recording> recordings = new ArrayList<>();
        public List<Log> logs = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
    }

    public static class Activity extends Entity {
        public int userId;
        public Integer complaintId;
        public String type;
        public boolean read;
    }

    // ---- state ----

    public int revision;
    private final Map<String, Integer> lastIds = new HashMap<>();

    public final Map<Integer, String> roles = new LinkedHashMap<>();
    public final List<Named> statuses = new ArrayList<>();
    public final List<Named> locations = new ArrayList<>();
    public final List<Source> sources = new ArrayList<>();
    public final List<Provider> providers = new ArrayList<>();
    public final List<Named> plans = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<JsonObject> deviceTokens = new ArrayList<>();
    public final List<JsonObject> sharedComplaints = new ArrayList<>();
    /** Session cookie value → user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Stream token → recording id. */
    public final Map<String, Integer> streamTokens = new HashMap<>();

    public Store() {
        seed();
    }

    private void seed() {
        roles.put(ROLE_PROVIDER_STAFF, "Provider Staff");
        roles.put(ROLE_PUBLIC, "Public");

        for (String name : new String[]{"Pending Review", "Under Investigation", "Withdrawn", "Closed"}) {
            statuses.add(named(new Named(), name));
        }
        for (String name : new String[]{"Next Door", "Upstairs", "Downstairs", "Street", "Other"}) {
            locations.add(named(new Named(), name));
        }
        Source music = source("Music", null);
        source("Loud Music", music.id);
        source("Bass", music.id);
        Source voices = source("Voices", null);
        source("Shouting", voices.id);
        source("Party", voices.id);
        source("Dog Barking", null);
        source("Alarm", null);
        source("Construction", null);
        Source traffic = source("Traffic", null);

        Provider riverside = provider("Riverside Borough Council", REGION_UK, 3);
        riverside.sources.put(traffic.id, false);
        provider("Hillcrest District Council", REGION_UK, null);
        provider("Harbour City Council", REGION_IE, null);
        provider("Central Metro Office", REGION_TH, null);
        provider("Lakeside Shire", REGION_AU, null);
        provider("Bayview Council", REGION_NZ, null);

        // Ids count per kind; statuses, locations and plans share the Named kind, so the plan
        // takes the id the app knows it by (Config.PLANS.PersonalDiary).
        Named plan = named(new Named(), "Personal Diary");
        plan.id = PLAN_PERSONAL_DIARY;
        plans.add(plan);

        User providerUser = user("Pat", "Provider", "provider.user@example.com", ROLE_PUBLIC);
        providerUser.providerId = riverside.id;
        providerUser.approved = true;
        providerUser.address = address("1 High Street", "Riverside", "RV1 1AA");
        signLicences(providerUser);

        User diaryUser = user("Dana", "Diary", "diary.user@example.com", ROLE_PUBLIC);
        diaryUser.planId = PLAN_PERSONAL_DIARY;
        diaryUser.address = address("2 Mill Lane", "Riverside", "RV1 2BB");
        signLicences(diaryUser);
        diaryUser.payment = paymentTransaction(diaryUser);

        User staff = user("Sam", "Staff", "staff@example.com", ROLE_PROVIDER_STAFF);
        staff.providerId = riverside.id;
        staff.approved = true;

        user("Nora", "Noaccount", "noaccount@example.com", ROLE_PUBLIC);

        User newUser = user("Nick", "New", "new.user@example.com", ROLE_PUBLIC);
        newUser.providerId = riverside.id;
        newUser.approved = true;

        User pending = user("Penny", "Pending", "pending.user@example.com", ROLE_PUBLIC);
        pending.providerId = riverside.id;
        pending.address = address("3 Church Road", "Riverside", "RV1 3CC");
        signLicences(pending);
    }

    private <T extends Named> T named(T entity, String name) {
        entity.name = name;
        return create(entity);
    }

    private Source source(String name, Integer parentId) {
        Source source = named(new Source(), name);
        source.parentId = parentId;
        sources.add(source);
        return source;
    }

    private Provider provider(String name, int regionId, Integer maxRecordingsPerDay) {
        Provider provider = named(new Provider(), name);
        provider.regionId = regionId;
        provider.maxRecordingsPerDay = maxRecordingsPerDay;
        String slug = name.toLowerCase().replaceAll("[^a-z]+", "-");
        provider.email = "noise@" + slug + ".example.com";
        provider.phone = "0100 000 " + String.format("%03d", provider.id);
        for (Source source : sources) {
            provider.sources.put(source.id, true);
        }
        providers.add(provider);
        return provider;
    }

    private User user(String firstName, String lastName, String email, int role) {
        User user = create(new User());
        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.telephone = "07700 900" + String.format("%03d", user.id);
        user.password = "password";
        user.roles.add(role);
        users.add(user);
        return user;
    }

    private Address address(String line1, String city, String postCode) {
        Address address = create(new Address());
        address.fields.addProperty("address_1", line1);
        address.fields.addProperty("address_2", "");
        address.fields.addProperty("city", city);
        address.fields.addProperty("post_code", postCode);
        return address;
    }

    private void signLicences(User user) {
        user.licence = create(new Licence());
        user.licence.userId = user.id;
        user.licence.termsAgreed = now();
        user.licence.reasonableUseSigned = now();
    }

    private PaymentTransaction paymentTransaction(User user) {
        PaymentTransaction payment = create(new PaymentTransaction());
        payment.userId = user.id;
        payment.maxReports = REPORTS_PER_PURCHASE;
        return payment;
    }

    // ---- bookkeeping ----

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        return format.format(new Date());
    }

    /** Gives a new entity its id (per kind), objectId (unless the client chose one), dates and revision. */
    <T extends Entity> T create(T entity) {
        entity.id = lastIds.merge(entity.getClass().getSimpleName(), 1, Integer::sum);
        if (entity.objectId == null) entity.objectId = UUID.randomUUID().toString();
        if (entity.createdAt == null) entity.createdAt = now();
        touch(entity);
        return entity;
    }

    /** Marks an entity changed, so the next sync brings it. */
    void touch(Entity entity) {
        entity.updatedAt = now();
        entity.revision = ++revision;
    }

    // ---- look-ups ----

    public User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public User userByEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public Complaint complaint(int id) {
        return complaints.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    Complaint complaintByObjectId(String objectId) {
        return complaints.stream().filter(c -> c.objectId.equals(objectId)).findFirst().orElse(null);
    }

    public Recording recording(int id) {
        for (Complaint complaint : complaints)
            for (Recording recording : complaint.recordings)
                if (recording.id == id) return recording;
        return null;
    }

    Recording recordingByObjectId(String objectId) {
        for (Complaint complaint : complaints)
            for (Recording recording : complaint.recordings)
                if (recording.objectId.equals(objectId)) return recording;
        return null;
    }

    Message message(int id) {
        for (Complaint complaint : complaints)
            for (Message message : complaint.messages)
                if (message.id == id) return message;
        return null;
    }

    Provider provider(Integer id) {
        return providers.stream().filter(p -> id != null && p.id == id).findFirst().orElse(null);
    }

    <T extends Entity> T byId(List<T> list, Integer id) {
        return list.stream().filter(e -> id != null && e.id == id).findFirst().orElse(null);
    }

    public boolean isBlocked(User user) {
        return user.providerId != null && !user.approved;
    }

    // ---- account operations ----

    /** Links a user to the provider (awaiting its approval) or to the plan the sign-up names. */
    void linkAccount(User user, Integer providerId, Integer planId) {
        if (providerId != null) {
            if (!providerId.equals(user.providerId)) user.approved = false;
            user.providerId = providerId;
        } else if (planId != null) {
            user.planId = planId;
        }
        touch(user);
    }

    /** Creates an address (keeping the client's objectId) or updates the given one. */
    Address saveAddress(Address address, JsonObject json) {
        boolean isNew = address == null;
        if (isNew) {
            address = new Address();
            address.objectId = string(json, "objectId");
        }
        copy(json, address.fields, ADDRESS_KEYS);
        if (isNew) create(address); else touch(address);
        return address;
    }

    void signTerms(User user, boolean reasonableUse) {
        if (user.licence == null) {
            user.licence = create(new Licence());
            user.licence.userId = user.id;
        }
        if (reasonableUse) user.licence.reasonableUseSigned = now();
        else user.licence.termsAgreed = now();
        touch(user.licence);
        touch(user);
    }

    /** A purchase: a first transaction, or more reports on the existing one. */
    PaymentTransaction purchase(User user) {
        if (user.payment == null) {
            user.payment = paymentTransaction(user);
        } else {
            user.payment.maxReports += REPORTS_PER_PURCHASE;
            touch(user.payment);
        }
        touch(user);
        return user.payment;
    }

    Message addMessage(Complaint complaint, User sender, String text, boolean readByPublic) {
        Message message = create(new Message());
        message.complaintId = complaint.id;
        message.senderId = sender.id;
        message.text = text;
        message.readByPublic = readByPublic;
        complaint.messages.add(message);
        touch(complaint);
        return message;
    }

    Activity addActivity(int userId, Integer complaintId, String type) {
        Activity activity = create(new Activity());
        activity.userId = userId;
        activity.complaintId = complaintId;
        activity.type = type;
        activities.add(activity);
        return activity;
    }

    // ---- the provider's side (for tests) ----

    /** The provider approves a user who signed up through it. */
    public synchronized void approveUser(int userId) {
        User user = user(userId);
        user.approved = true;
        touch(user);
        List<Integer> waiting = new ArrayList<>();
        for (Activity activity : activities) {
            if (activity.userId == userId && ACTIVITY_WAITING_APPROVAL.equals(activity.type)) waiting.add(activity.complaintId);
        }
        if (waiting.isEmpty()) waiting.add(null);
        for (Integer complaintId : waiting) addActivity(userId, complaintId, ACTIVITY_APPROVED);
    }

    /** A member of the complainant's provider posts a message on the complaint. */
    public synchronized Message postProviderMessage(int complaintId, String text) {
        Complaint complaint = complaint(complaintId);
        User sender = staffFor(user(complaint.userId));
        Message message = addMessage(complaint, sender, text, false);
        addActivity(complaint.userId, complaint.id, ACTIVITY_MESSAGE);
        return message;
    }

    /** The provider changes a complaint's status, with a log entry carrying its comment. */
    public synchronized Log changeStatus(int complaintId, int statusId, String comment) {
        Complaint complaint = complaint(complaintId);
        complaint.statusId = statusId;
        Log log = create(new Log());
        log.complaintId = complaintId;
        log.statusId = statusId;
        log.comment = comment;
        complaint.logs.add(log);
        touch(complaint);
        return log;
    }

    /** The staff user of the complainant's provider (the first staff user when it has none). */
    User staffFor(User complainant) {
        User first = null;
        for (User user : users) {
            if (!user.roles.contains(ROLE_PROVIDER_STAFF)) continue;
            if (first == null) first = user;
            if (user.providerId != null && user.providerId.equals(complainant.providerId)) return user;
        }
        return first;
    }

    // ---- sync ----

    /**
     * Applies the client's changesets (complaints before recordings, so new recordings find their
     * new complaint through parentId) and answers every object the user sees that changed since
     * the client's revision, in the form SyncSerialisation.deserialiseChangesets reads.
     */
    JsonObject sync(User user, int clientRevision, JsonArray changes) {
        for (JsonElement change : changes) {
            if ("complaints".equals(string(change.getAsJsonObject(), "resource"))) applyComplaint(user, change.getAsJsonObject());
        }
        for (JsonElement change : changes) {
            if ("recordings".equals(string(change.getAsJsonObject(), "resource"))) applyRecording(user, change.getAsJsonObject());
        }

        JsonArray changesets = new JsonArray();
        addChangeset(changesets, "statuses", statuses, clientRevision, s -> namedJson(s, "statuses"));
        addChangeset(changesets, "locations", locations, clientRevision, l -> namedJson(l, "locations"));
        addChangeset(changesets, "sources", sources, clientRevision, this::sourceJson);
        List<Provider> ownProvider = new ArrayList<>();
        if (provider(user.providerId) != null) ownProvider.add(provider(user.providerId));
        addChangeset(changesets, "providers", ownProvider, clientRevision, this::providerJson);
        addChangeset(changesets, "users", List.of(user), clientRevision, this::userJson);
        List<Complaint> own = new ArrayList<>();
        for (Complaint complaint : complaints) if (complaint.userId == user.id) own.add(complaint);
        addChangeset(changesets, "complaints", own, clientRevision, this::complaintJson);

        JsonObject data = new JsonObject();
        data.addProperty("max_revision", revision);
        data.add("changesets", changesets);
        return data;
    }

    private void applyComplaint(User user, JsonObject json) {
        Complaint complaint = complaintByObjectId(string(json, "objectId"));
        if (complaint == null && integer(json, "id") != null) complaint = complaint(integer(json, "id"));
        if (complaint == null) {
            complaint = new Complaint();
            complaint.objectId = string(json, "objectId");
            complaint.createdAt = string(json, "created_at");
            complaint.userId = user.id;
            complaint.statusId = STATUS_NEW;
            create(complaint);
            complaints.add(complaint);
            if (isBlocked(user)) addActivity(user.id, complaint.id, ACTIVITY_WAITING_APPROVAL);
        } else if (complaint.userId != user.id) {
            return;
        }
        if (json.get("address") instanceof JsonObject) {
            complaint.address = saveAddress(complaint.address, json.getAsJsonObject("address"));
        }
        touch(complaint);
    }

    private void applyRecording(User user, JsonObject json) {
        Recording recording = recordingByObjectId(string(json, "objectId"));
        if (recording != null) {
            Complaint complaint = complaint(recording.complaintId);
            if (complaint.userId != user.id) return;
            copy(json, recording.fields, RECORDING_KEYS);
            touch(recording);
            touch(complaint);
            return;
        }
        Integer complaintId = integer(json, "noise_complaint_id");
        Complaint complaint = complaintId != null && complaintId > 0 ? complaint(complaintId) : complaintByObjectId(string(json, "parentId"));
        if (complaint == null || complaint.userId != user.id) return;
        recording = new Recording();
        recording.objectId = string(json, "objectId");
        recording.createdAt = string(json, "created_at");
        recording.complaintId = complaint.id;
        copy(json, recording.fields, RECORDING_KEYS);
        create(recording);
        complaint.recordings.add(recording);
        touch(complaint);
        // A personal diary report counts against the user's payment transaction.
        if (user.planId != null && user.payment != null) {
            user.payment.usedReports++;
            touch(user.payment);
            touch(user);
        }
    }

    private <T extends Entity> void addChangeset(JsonArray changesets, String resource, List<T> items, int since, Function<T, JsonObject> toJson) {
        JsonArray data = new JsonArray();
        for (T item : items) if (item.revision > since) data.add(toJson.apply(item));
        if (data.size() == 0) return;
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        JsonObject changeset = new JsonObject();
        changeset.addProperty(resource, wrapped.toString());
        changesets.add(changeset);
    }

    // ---- JSON as the app's models read it ----

    private JsonObject base(Entity entity, String resource) {
        JsonObject json = new JsonObject();
        json.addProperty("id", entity.id);
        json.addProperty("objectId", entity.objectId);
        json.addProperty("resource", resource);
        json.addProperty("syncAction", "update");
        json.addProperty("created_at", entity.createdAt);
        json.addProperty("updated_at", entity.updatedAt);
        return json;
    }

    JsonObject namedJson(Named named, String resource) {
        JsonObject json = base(named, resource);
        json.addProperty("name", named.name);
        return json;
    }

    JsonObject sourceJson(Source source) {
        JsonObject json = base(source, "sources");
        json.addProperty("name", source.name);
        json.addProperty("parent_id", source.parentId);
        return json;
    }

    JsonObject providerJson(Provider provider) {
        JsonObject json = base(provider, "providers");
        json.addProperty("name", provider.name);
        json.addProperty("region_id", provider.regionId);
        json.addProperty("public_email", provider.email);
        json.addProperty("public_phone", provider.phone);
        json.addProperty("logo", "logo-" + provider.id + ".png");
        json.addProperty("max_number_of_recordings_per_day", provider.maxRecordingsPerDay);
        JsonArray list = new JsonArray();
        provider.sources.forEach((sourceId, enabled) -> {
            Source source = byId(sources, sourceId);
            JsonObject pivot = new JsonObject();
            pivot.addProperty("id", provider.id * 1000 + sourceId);
            pivot.addProperty("is_enabled", enabled);
            pivot.addProperty("noise_complaint_source_id", sourceId);
            pivot.addProperty("parent_id", source.parentId);
            JsonObject item = sourceJson(source);
            item.add("pivot", pivot);
            list.add(item);
        });
        json.add("sources", list);
        return json;
    }

    JsonObject addressJson(Address address) {
        JsonObject json = base(address, "addresses");
        address.fields.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        return json;
    }

    JsonObject userJson(User user) {
        JsonObject json = base(user, "users");
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("email", user.email);
        json.addProperty("telephone", user.telephone);
        JsonArray roleList = new JsonArray();
        for (int roleId : user.roles) {
            JsonObject role = new JsonObject();
            role.addProperty("id", roleId);
            role.addProperty("name", roles.get(roleId));
            roleList.add(role);
        }
        json.add("roles", roleList);
        json.add("address", user.address == null ? JsonNull.INSTANCE : addressJson(user.address));
        Provider provider = provider(user.providerId);
        json.add("provider", provider == null ? JsonNull.INSTANCE : providerJson(provider));
        Named plan = byId(plans, user.planId);
        json.add("plan", plan == null ? JsonNull.INSTANCE : namedJson(plan, "plans"));
        json.add("licence_records", user.licence == null ? JsonNull.INSTANCE : licenceJson(user.licence));
        json.add("payment_transaction", user.payment == null ? JsonNull.INSTANCE : paymentJson(user.payment));
        return json;
    }

    JsonObject licenceJson(Licence licence) {
        JsonObject json = base(licence, "licence_records");
        json.addProperty("user_id", licence.userId);
        json.addProperty("terms_agreed", licence.termsAgreed);
        json.addProperty("reasonable_use_signed", licence.reasonableUseSigned);
        return json;
    }

    JsonObject paymentJson(PaymentTransaction payment) {
        JsonObject json = base(payment, "payment_transactions");
        json.addProperty("user_id", payment.userId);
        json.addProperty("max_reports", payment.maxReports);
        json.addProperty("used_reports", payment.usedReports);
        return json;
    }

    JsonObject recordingJson(Recording recording) {
        JsonObject json = base(recording, "recordings");
        recording.fields.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        Complaint complaint = complaint(recording.complaintId);
        json.addProperty("noise_complaint_id", recording.complaintId);
        json.addProperty("parentId", complaint == null ? null : complaint.objectId);
        json.addProperty("audio_filename", recording.audioName);
        json.addProperty("audio_filename_stream", recording.audioName);
        Source source = byId(sources, integer(recording.fields, "noise_complaint_source_id"));
        if (source != null) json.add("source", sourceJson(source));
        Named location = byId(locations, integer(recording.fields, "noise_complaint_location_id"));
        if (location != null) json.add("location", namedJson(location, "locations"));
        return json;
    }

    JsonObject messageJson(Message message) {
        JsonObject json = base(message, "messages");
        json.addProperty("message", message.text);
        json.addProperty("read_by_public", message.readByPublic);
        json.addProperty("noise_complaint_id", message.complaintId);
        json.add("sent_by_user", userJson(user(message.senderId)));
        return json;
    }

    JsonObject logJson(Log log) {
        JsonObject json = base(log, "logs");
        json.addProperty("provider_comment", log.comment);
        json.add("noise_complaint_status", namedJson(byId(statuses, log.statusId), "statuses"));
        return json;
    }

    JsonObject complaintJson(Complaint complaint) {
        JsonObject json = base(complaint, "complaints");
        json.add("user", userJson(user(complaint.userId)));
        json.add("address", complaint.address == null ? JsonNull.INSTANCE : addressJson(complaint.address));
        json.add("noise_complaint_status", namedJson(byId(statuses, complaint.statusId), "statuses"));
        JsonArray recordings = new JsonArray();
        complaint.recordings.forEach(r -> recordings.add(recordingJson(r)));
        json.add("noise_recordings", recordings);
        JsonArray logs = new JsonArray();
        complaint.logs.forEach(l -> logs.add(logJson(l)));
        json.add("noise_complaint_logs", logs);
        JsonArray messages = new JsonArray();
        complaint.messages.forEach(m -> messages.add(messageJson(m)));
        json.add("noise_complaint_messages", messages);
        return json;
    }

    JsonObject activityJson(Activity activity) {
        JsonObject json = base(activity, "activity");
        json.addProperty("noise_complaint_id", activity.complaintId);
        json.addProperty("user_id", activity.userId);
        json.addProperty("read", activity.read);
        json.addProperty("type", activity.type);
        return json;
    }

    // ---- JSON helpers ----

    static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Integer integer(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key)) to.add(key, from.get(key));
        }
    }
}
