// Stand-in for the app's backend API: member calls (module "member": accounts, profile, uploads).
// Profile shape: model/ModelProfile; action replies: {"Error":"","response":{"content":"success",...}}.
package stubs.api;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Keeps the members of ApiStore: sign-up (new members wait for activation), the taken e-mail and
 * username checks, login (checks the password, issues a token), activation and password reset for
 * known addresses, the profile and its two updates, and picture / cover uploads (stored in
 * store.uploads and served back at the address answered).
 */
public class MemberApi {

    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** Largest picture or cover accepted, as the app tells its users. */
    static final long MAX_UPLOAD = 2 * 1024 * 1024;

    private final ApiStore store;

    public MemberApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
        server.on("member", "Login", this::login);
        server.on("member", "Create_Account", this::createAccount);
        server.on("member", "duplicate_email", request -> free(byMail(request.arg(0, "")) == null));
        server.on("member", "duplicate_username", request -> free(byUsername(request.arg(0, "")) == null));
        server.on("member", "Activate_Account", this::activateAccount);
        server.on("member", "Reset_Password", this::resetPassword);
        server.on("member", "get_profile", this::getProfile);
        server.on("member", "update_account_settings", this::updateAccountSettings);
        server.on("member", "update_personal_information", this::updatePersonalInformation);
        server.on("member", "upload_picture_profile", this::uploadPicture);
    }

    /** content "success" when the e-mail / username is free, "exists" when a member has it. */
    static JsonObject free(boolean free) {
        return Reply.content(free ? "success" : "exists");
    }

    /** args: e-mail or username, password. The member's profile; a token is issued on the first login. */
    JsonObject login(ApiRequest request) {
        ApiStore.Member member = store.memberByLogin(request.arg(0, ""));
        if (member == null || !member.password.equals(request.arg(1, ""))) {
            return profileError("البريد الإلكتروني أو كلمة السر غير صحيحة.");
        }
        if (!member.activated) return profileError("يرجى تفعيل حسابك عبر البريد الإلكتروني أولا.");
        if (member.token.isEmpty()) member.token = newToken();
        return profile(member);
    }

    /**
     * args: e-mail, password, password again, full name, username, birth date, sex, then the four
     * optional texts (real name, country, hobbies, job). The new member waits for activation.
     */
    JsonObject createAccount(ApiRequest request) {
        String mail = request.arg(0, "").trim();
        String password = request.arg(1, "");
        String username = request.arg(4, "").trim();
        if (!EMAIL.matcher(mail).matches()) return Reply.failure("البريد الإلكتروني غير صحيح.");
        if (byMail(mail) != null) return Reply.failure("هناك مستخدم بهذا البريد الإلكتروني متواجد بالفعل.");
        if (password.length() < 8 || password.length() > 20 || !password.equals(request.arg(2, ""))) {
            return Reply.failure("كلمة السر غير صالحة.");
        }
        if (username.length() < 3 || username.length() > 20) return Reply.failure("الاسم المستعار غير صالح.");
        if (byUsername(username) != null) return Reply.failure("الاسم المستعار المدخل مستعمل قبلا.");
        String sex = request.arg(6, "");
        if (!sex.equals("male") && !sex.equals("female")) return Reply.failure("يرجى اختيار جنسك.");

        ApiStore.Member member = new ApiStore.Member();
        member.id = store.nextMemberId();
        member.mail = mail;
        member.username = username;
        member.password = password;
        member.fullname = request.arg(3, "");
        member.birthDate = request.arg(5, "");
        member.sex = sex;
        member.realName = request.arg(7, "");
        member.country = request.arg(8, "");
        member.hobbies = request.arg(9, "");
        member.job = request.arg(10, "");
        member.rank = "عضو جديد";
        member.joinedUs = LocalDate.now().toString();
        member.lastActive = member.joinedUs;
        store.members.add(member);
        return Reply.content("success");
    }

    /** args: e-mail. The stand-in sends no mail: a known, not yet activated account is activated. */
    JsonObject activateAccount(ApiRequest request) {
        ApiStore.Member member = byMail(request.arg(0, ""));
        if (member == null) return Reply.failure("لا يوجد حساب بهذا البريد الإلكتروني.");
        if (member.activated) return Reply.failure("هذا الحساب مفعل بالفعل.");
        member.activated = true;
        return Reply.content("success");
    }

    /** args: e-mail. A known address gets a reset (the stand-in sends no mail). */
    JsonObject resetPassword(ApiRequest request) {
        if (byMail(request.arg(0, "")) == null) return Reply.failure("لا يوجد حساب بهذا البريد الإلكتروني.");
        return Reply.content("success");
    }

    /** args: member id. */
    JsonObject getProfile(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0, ""));
        return member == null ? profileError("العضو غير موجود.") : profile(member);
    }

    /**
     * args: member id, old password, new password, new password again, shown name. A password
     * change needs the old password and issues a new token (answered as "token", else "").
     */
    JsonObject updateAccountSettings(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0, ""));
        if (member == null) return Reply.failure("العضو غير موجود.");
        String oldPassword = request.arg(1, ""), newPassword = request.arg(2, ""), alias = request.arg(4, "");
        boolean changePassword = !oldPassword.isEmpty() || !newPassword.isEmpty() || !request.arg(3, "").isEmpty();
        if (changePassword) {
            if (!member.password.equals(oldPassword)) return Reply.failure("كلمة السر الحالية غير صحيحة.");
            if (newPassword.length() < 8 || newPassword.length() > 20 || !newPassword.equals(request.arg(3, ""))) {
                return Reply.failure("كلمة السر الجديدة غير صالحة.");
            }
        }
        if (!alias.isEmpty() && alias.length() < 3) return Reply.failure("الاسم المعروض قصير جدا.");
        if (!alias.isEmpty()) member.showName = alias;
        String token = "";
        if (changePassword) {
            member.password = newPassword;
            member.token = token = newToken();
        }
        JsonObject reply = Reply.content("success");
        reply.getAsJsonObject("response").addProperty("token", token);
        return reply;
    }

    /** args: member id, about-you text (empty or 30 to 500 characters), answers 1 to 16. */
    JsonObject updatePersonalInformation(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0, ""));
        if (member == null) return Reply.failure("العضو غير موجود.");
        String about = request.arg(1, "");
        if (!about.isEmpty() && (about.length() < 30 || about.length() > 500)) {
            return Reply.failure("يجب أن تحتوي خانة عرف عن نفسك بين 30 حرف و 500 حرف.");
        }
        member.aboutYou = about;
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 16; i++) answers.add(request.arg(i + 2, ""));
        member.questions = answers;
        return Reply.content("success");
    }

    /**
     * Multipart args: member id, token, 1 = picture / 2 = cover; file part "attachement" (an
     * image of at most 2 MB). Answers the address the stored image is served at as "url".
     */
    JsonObject uploadPicture(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0, ""), request.arg(1, ""));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        String kind = request.arg(2, "");
        ApiRequest.Upload file = request.upload("attachement");
        if (!kind.equals("1") && !kind.equals("2")) return Reply.failure("نوع الصورة غير معروف.");
        if (file == null || file.bytes.length == 0 || !isImage(file)) return Reply.failure("يرجى اختيار صورة.");
        if (file.bytes.length > MAX_UPLOAD) return Reply.failure("يجب أن لا يتجاوز حجم الصورة 2MB.");
        String name = file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "members/" + member.id + "/" + name;
        store.uploads.put(path, file);
        String url = request.fileUrl(path);
        if (kind.equals("1")) member.picture = url;
        else member.cover = url;
        JsonObject reply = Reply.content("success");
        reply.getAsJsonObject("response").addProperty("url", url);
        return reply;
    }

    /** By the type the part names, else by its first bytes (PNG, JPEG, GIF). */
    static boolean isImage(ApiRequest.Upload file) {
        if (file.contentType.startsWith("image/")) return true;
        byte[] b = file.bytes;
        return b.length > 3 && ((b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F'));
    }

    /** {"Error":"","response":{"type":"success","content":{...}}} as model/ModelProfile reads it. */
    JsonObject profile(ApiStore.Member member) {
        JsonObject content = new JsonObject();
        content.addProperty("userID", member.id);
        content.addProperty("mail", member.mail);
        content.addProperty("username", member.username);
        content.addProperty("token", member.token);
        content.addProperty("picture", member.picture);
        content.addProperty("cover", member.cover);
        content.addProperty("show_name", member.showName);
        content.addProperty("fullname", member.fullname);
        content.addProperty("birth_date", member.birthDate);
        content.addProperty("sex", member.sex);
        content.addProperty("last_active", member.lastActive);
        content.addProperty("rank", member.rank);
        content.addProperty("joined_us", member.joinedUs);
        content.addProperty("acount_points", member.points);
        content.addProperty("number_favorites", store.set(store.favorites, member.id).size());
        content.addProperty("number_done", store.set(store.done, member.id).size());
        content.addProperty("number_rating", store.ratingsOf(member.id).size());
        content.addProperty("about_you", member.aboutYou);
        JsonObject questions = new JsonObject();
        for (int i = 0; i < 16; i++) {
            questions.addProperty("question" + (i + 1), i < member.questions.size() ? member.questions.get(i) : "");
        }
        content.add("questions", questions);
        JsonObject response = new JsonObject();
        response.addProperty("type", "success");
        response.add("content", content);
        return Reply.ok(response);
    }

    static JsonObject profileError(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("type", "error");
        return Reply.error(message, response);
    }

    ApiStore.Member byMail(String mail) {
        for (ApiStore.Member member : store.members) if (member.mail.equalsIgnoreCase(mail.trim())) return member;
        return null;
    }

    ApiStore.Member byUsername(String username) {
        for (ApiStore.Member member : store.members) {
            if (member.username.equalsIgnoreCase(username.trim())) return member;
        }
        return null;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
