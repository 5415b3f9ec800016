/*
 * Gson target for the JSON file: student name, sId and course grades.
 */
import java.util.List;

public class Student {
	String name;
	String sId;
	List<CourseGrade> gradeList;
}
