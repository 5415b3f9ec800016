/**
 * Gson target for one course record: department, number, title, grade and semester completed.
 */
public class CourseGrade {
	String department;
	String course_num;
	String course_title;
	String grade;
	String semester_completed;
}
