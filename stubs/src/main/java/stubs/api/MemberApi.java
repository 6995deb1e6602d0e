// Stand-in for the app's backend API: member calls (module "member": accounts, profile, uploads).
// Profile shape: model/ModelProfile; action replies: {"Error":"","response":{"content":"success",...}}.
package stubs.api;

/**
 * Still to add here: Login, Create_Account, Activate_Account, Reset_Password, duplicate_email,
 * get_profile, update_account_settings, update_personal_information, upload_picture_profile
 * (multipart: args[0] userId, args[1] token, args[2] 1 = picture / 2 = cover, file part
 * "attachement"; store it in store.uploads under a path and answer its fileUrl).
 */
public class MemberApi {

    private final ApiStore store;

    public MemberApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
    }
}
