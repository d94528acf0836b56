// Stand-in for the app's backend (see StubServer): a stored account, as in data/accounts.json.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** A stored account. Whether it is paid is not a field: only StubServer.markPaid can set that. */
public class Account {

    /** A class the account belongs to (SSO info "schoolClasses"). */
    public static class SchoolClass {
        public String classId;
        public String className;
    }

    public String userId;
    public String registerName;
    /** The plain password, given in seed data or to addAccount; the store keeps only its MD5. */
    public String password;
    /** MD5 (32 lowercase hex) of the password: what the app sends as user_password. */
    public String passwordMd5;
    /** "1" student, "2" teacher (the app's Init role codes), "3" parent. */
    public String type;
    public String realName;
    public String mobile;
    public String header_image_url = "";
    public String area_id;
    public String school_id;
    public String schoolName;
    public List<SchoolClass> classes = new ArrayList<>();
    /** For a parent: the child's student account (the app keeps it as "<userId>student_account"). */
    public String student_number = "";
    /** User names of linked accounts, answered with this one when its mobile is looked up. */
    public List<String> relations = new ArrayList<>();
    /** Sign-in answers authFlg 100 (with a tmpToken) until the password is changed. */
    public boolean mustChangePassword;
    /** Sign-in's SSO info asks for consent (infoAllowUseNeed "1") until agreeInfoUse records it. */
    public boolean infoAllowUseNeed;
}
