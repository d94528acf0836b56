// Stand-in for the app's backend (see StubServer): changing the class of a signed-in account.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonObject;


/**
 * ClassSettingPresenter.updateStudentClass / updateTeacherClass. Both take the common params (signed as in
 * ContactsHandlers) and answer a CodeMessage {"code":"1","message"}; the change is kept on the stored account, so the
 * next sign-in's SSO info shows it. Schools and classes are those of data/register.json.
 */
final class ClassSettingHandlers {

    private ClassSettingHandlers() {
    }

    static void register(Router router, Store store, RegisterHandlers register) {
        // common params + student_account, school_id, grade_code, class_code: the student (the user itself, or a
        // student linked to it) moves to that class
        router.route("/classSetting/updateStudentClass", p -> {
            Account user = signedIn(store, p);
            Account student = store.account(p.get("student_account"));
            if (student == null || !"1".equals(student.type)
                    || !(student == user || user.relations.contains(student.registerName))) {
                return Router.error(3009, "学生帐号不存在");
            }
            JsonObject school = register.school(p.get("school_id"));
            JsonObject cls = register.findClass(school, p.get("grade_code"), p.get("class_code"));
            if (cls == null) {
                return Router.error(3008, "班级不存在");
            }
            synchronized (store) {
                setSchool(student, school);
                student.classes.clear();
                student.classes.add(schoolClass(cls));
            }
            return Router.codeMessage("1", "修改成功");
        });
        // common params + oper_type ("A": add), school_id, grade_code, class_code, class_id: a teacher adds a class
        // (of the school it is in; an account without a school takes this one)
        router.route("/classSetting/updateTeacherClass", p -> {
            Account teacher = signedIn(store, p);
            if (!"2".equals(teacher.type)) {
                return Router.error(3010, "只有教师可以修改任教班级");
            }
            if (!"A".equals(p.get("oper_type"))) {
                return Router.error(3011, "不支持的操作");
            }
            JsonObject school = register.school(p.get("school_id"));
            JsonObject cls = register.findClass(school, p.get("grade_code"), p.get("class_code"));
            if (cls == null || !cls.get("classId").getAsString().equals(p.get("class_id"))) {
                return Router.error(3008, "班级不存在");
            }
            synchronized (store) {
                if (teacher.school_id != null && !teacher.school_id.isEmpty()
                        && !teacher.school_id.equals(school.get("schoolId").getAsString())) {
                    return Router.error(3012, "只能添加本校的班级");
                }
                setSchool(teacher, school);
                for (Account.SchoolClass c : teacher.classes) {
                    if (c.classId.equals(p.get("class_id"))) {
                        return Router.error(3013, "已是该班任课教师");
                    }
                }
                teacher.classes.add(schoolClass(cls));
            }
            return Router.codeMessage("1", "修改成功");
        });
    }

    private static void setSchool(Account account, JsonObject school) {
        account.area_id = school.get("areaCode").getAsString();
        account.school_id = school.get("schoolId").getAsString();
        account.schoolName = school.get("schoolName").getAsString();
    }

    private static Account.SchoolClass schoolClass(JsonObject cls) {
        Account.SchoolClass sc = new Account.SchoolClass();
        sc.classId = cls.get("classId").getAsString();
        sc.className = cls.get("className").getAsString();
        return sc;
    }
}
