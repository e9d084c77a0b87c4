-- Stand-in for the school's backend: a small seed for runs and tests (branch 1 holds all the data).
-- Logins (branch 1 = first entry of the branch spinner):
--   admin/admin123, teacher/teacher123, teacher2/teacher123, student/student123, student2/student123,
--   student3/student123, parent/parent123, parent2/parent123 (teacher3 is a deactivated account).

INSERT INTO branches (id, branch_name) VALUES (1, 'Main branch'), (2, 'Second branch');

INSERT INTO academic_years (id, branch_id, year_title, is_default) VALUES
  (1, 1, '2023/2024', '0'),
  (2, 1, '2024/2025', '1');

INSERT INTO classes (id, branch_id, class_name, academic_year) VALUES
  (1, 1, 'Grade 1 - A', 2),
  (2, 1, 'Grade 2 - B', 2);

INSERT INTO users (id, branch_id, username, password, full_name, role, email, birthday, gender, address, phone_no,
    mobile_no, photo, transport, hostel, know, login_start, remember_token, show_marksheet, activated_acc,
    student_class, student_academic_year, student_roll_id, leader_message) VALUES
  (1, 1, 'admin', 'admin123', 'School Admin', 'admin', 'admin@school.example', '01/15/1980', 'male',
    'Main Street 1', '011-100', '0100-100', '', '', '', '', '1', '', '1', '1', NULL, NULL, '', ''),
  (2, 1, 'teacher', 'teacher123', 'Ahmed Hassan', 'teacher', 'ahmed@school.example', '03/02/1985', 'male',
    'Nile Street 5', '011-200', '0100-200', '', 'Bus 1', '', '', '1', '', '1', '1', NULL, NULL, '',
    'Teacher of the month: excellent results in mathematics'),
  (3, 1, 'teacher2', 'teacher123', 'Mona Ali', 'teacher', 'mona@school.example', '07/21/1988', 'female',
    'Garden Road 9', '011-300', '0100-300', '', '', '', '', '1', '', '1', '1', NULL, NULL, '', ''),
  (4, 1, 'student', 'student123', 'Sara Mohammed', 'student', 'sara@school.example', '05/10/2015', 'female',
    'Palm Street 3', '011-400', '0100-400', '', 'Bus 1', 'No', 'Friend', '1', '', '1', '1', 1, 2, 'student',
    'Top of the class in the midterm exams'),
  (5, 1, 'student2', 'student123', 'Omar Khaled', 'student', 'omar@school.example', '11/02/2015', 'male',
    'Palm Street 3', '011-500', '0100-500', '', '', 'No', '', '0', '', '1', '1', 1, 2, 'student2', ''),
  (6, 1, 'student3', 'student123', 'Laila Nasser', 'student', 'laila@school.example', '02/28/2014', 'female',
    'Lake Road 12', '011-600', '0100-600', '', 'Bus 2', 'Yes', '', '0', '', '1', '1', 2, 2, 'student3', ''),
  (7, 1, 'parent', 'parent123', 'Mohammed Saleh', 'parent', 'mohammed@mail.example', '09/09/1978', 'male',
    'Palm Street 3', '011-700', '0100-700', '', '', '', '', '1', '', '1', '1', NULL, NULL, '', ''),
  (8, 1, 'parent2', 'parent123', 'Huda Omar', 'parent', 'huda@mail.example', '12/12/1982', 'female',
    'Lake Road 12', '011-800', '0100-800', '', '', '', '', '0', '', '1', '1', NULL, NULL, '', ''),
  (9, 1, 'teacher3', 'teacher123', 'Youssef Adel', 'teacher', 'youssef@school.example', '04/04/1990', 'male',
    'Old Town 2', '011-900', '0100-900', '', '', '', '', '0', '', '1', '0', NULL, NULL, '', '');

INSERT INTO parent_students (parent_id, student_id) VALUES (7, 4), (7, 5), (8, 6);

INSERT INTO subjects (id, branch_id, subject_title, pass_grade, final_grade) VALUES
  (1, 1, 'Mathematics', '50', '100'),
  (2, 1, 'Science', '50', '100'),
  (3, 1, 'English', '40', '80');

INSERT INTO subject_teachers (subject_id, teacher_id) VALUES (1, 2), (2, 2), (3, 3);
INSERT INTO class_subjects (class_id, subject_id) VALUES (1, 1), (1, 2), (1, 3), (2, 1), (2, 3);
INSERT INTO class_teachers (class_id, teacher_id) VALUES (1, 2), (1, 3), (2, 3);

INSERT INTO timetable (id, class_id, subject_id, day_of_week, lesson) VALUES
  (1, 1, 1, 0, 1), (2, 1, 2, 0, 2), (3, 1, 3, 0, 3),
  (4, 1, 3, 1, 1), (5, 1, 1, 1, 2),
  (6, 2, 1, 0, 1), (7, 2, 3, 0, 2);

INSERT INTO news (id, branch_id, news_title, news_text, news_date, creation_date, news_date_int, date_modified, sys_date) VALUES
  (1, 1, 'School reopens on Sunday', '<p>The new term starts on <b>Sunday</b> at 8 o''clock.</p>',
    '09/01/2024', '08/25/2024', '09/01/2024', '08/25/2024', '08/25/2024'),
  (2, 1, 'Parents meeting', 'All parents are invited to meet the teachers on Thursday.',
    '10/10/2024', '10/01/2024', '10/10/2024', '10/01/2024', '10/01/2024'),
  (3, 1, 'مسابقة القراءة', 'تبدأ مسابقة القراءة الأسبوع القادم.',
    '11/05/2024', '11/01/2024', '11/05/2024', '11/01/2024', '11/01/2024');
INSERT INTO news_for (news_id, role) VALUES (1, 'student'), (1, 'teacher'), (1, 'parent'), (2, 'parent'), (3, 'student');
INSERT INTO news_classes (news_id, class_id) VALUES (1, 1), (1, 2), (2, 1), (2, 2), (3, 1);
INSERT INTO news_reads (news_id, user_id) VALUES (1, 4), (1, 7);

INSERT INTO events (id, branch_id, event_title, event_description, event_place, event_date, event_date_int,
    news_date_int, date_modified, sys_date) VALUES
  (1, 1, 'Sports day', '<p>Races and games for all classes.</p>', 'School playground',
    '11/20/2024', '11/01/2024', '11/20/2024', '11/01/2024', '11/01/2024'),
  (2, 1, 'Science fair', 'Students show their projects.', 'Main hall',
    '12/15/2024', '11/10/2024', '12/15/2024', '11/10/2024', '11/10/2024');
INSERT INTO event_for (event_id, role) VALUES (1, 'student'), (1, 'parent'), (2, 'student'), (2, 'teacher');
INSERT INTO event_classes (event_id, class_id) VALUES (1, 1), (1, 2), (2, 1);
INSERT INTO event_reads (event_id, user_id) VALUES (1, 4);

INSERT INTO conversations (id, branch_id, last_message, user_id, to_id, message_status, last_message_date) VALUES
  (1, 1, 'Please send me the exam schedule', 2, 1, '0', '2024/11/02 10:15:00 AM'),
  (2, 1, 'Sara did very well this week', 2, 7, '0', '2024/11/03 01:30:00 PM');
INSERT INTO messages (id, conversation_id, message_text, user_id, to_id, un_read_status, date_sent) VALUES
  (1, 1, 'Good morning', 1, 2, '1', '2024/11/02 09:00:00 AM'),
  (2, 1, 'Please send me the exam schedule', 2, 1, '0', '2024/11/02 10:15:00 AM'),
  (3, 2, 'Sara did very well this week', 2, 7, '0', '2024/11/03 01:30:00 PM');

INSERT INTO exams (id, branch_id, exam_title, exam_description, exam_date) VALUES
  (1, 1, 'Midterm', 'Midterm exams - first term', '11/25/2024'),
  (2, 1, 'Final', 'Final exams - first term', '01/20/2025');
INSERT INTO exam_marks (id, exam_id, class_id, subject_id, student_id, exam_mark, mark_comments, attendance_mark) VALUES
  (1, 1, 1, 1, 4, '95', 'Excellent', '10'),
  (2, 1, 1, 1, 5, '78', 'Good', '9'),
  (3, 1, 1, 3, 4, '88', 'Very good', '10');

INSERT INTO attendance (id, class_id, student_id, subject_id, date_attend, att_date, status) VALUES
  (1, 1, 4, 1, '11/03/2024', DATE '2024-11-03', '1'),
  (2, 1, 5, 1, '11/03/2024', DATE '2024-11-03', '0'),
  (3, 1, 4, 1, '11/04/2024', DATE '2024-11-04', '2'),
  (4, 1, 5, 1, '11/04/2024', DATE '2024-11-04', '1'),
  (5, 2, 6, 3, '11/04/2024', DATE '2024-11-04', '3');

INSERT INTO polls (id, branch_id, poll_title, poll_target, poll_status, poll_options) VALUES
  (1, 1, 'Where should the school trip go?', 'all', 'open',
    '[{"title":"Museum","count":2,"perc":66.67},{"title":"Zoo","count":1,"perc":33.33},{"title":"Beach"}]'),
  (2, 1, 'Best day for the parents meeting', 'parent', 'open',
    '[{"title":"Monday"},{"title":"Thursday"}]');
INSERT INTO poll_votes (poll_id, user_id) VALUES (1, 5), (1, 6), (1, 7);

INSERT INTO payments (id, branch_id, student_id, payment_title, payment_description, total_paid, total_unpaid) VALUES
  (1, 1, 4, 'Tuition - first term', 'School fees for the first term', '1500', '500'),
  (2, 1, 5, 'Bus fees', 'Transport for the first term', '300', '0'),
  (3, 1, 6, 'Tuition - first term', 'School fees for the first term', '1000', '1000');

INSERT INTO books (id, branch_id, book_name, book_description, book_author, book_price, book_type, book_file, book_state) VALUES
  (1, 1, 'Mathematics for Grade 1', 'The grade 1 mathematics textbook', 'Ministry of Education', '25', 'Textbook',
    'math_grade1.pdf', 'Available'),
  (2, 1, 'Short Stories', 'A collection of short stories for young readers', 'Various', '15', 'Reading',
    'short_stories.pdf', 'Borrowed');

INSERT INTO study_materials (id, branch_id, class_id, material_title, material_description, material_file) VALUES
  (1, 1, 1, 'Addition worksheet', 'Practice sheet for lesson 3', 'addition_worksheet.pdf'),
  (2, 1, NULL, 'School rules', 'The school rules for all classes', 'school_rules.pdf');

INSERT INTO albums (id, branch_id, album_title, album_image) VALUES
  (1, 1, 'Sports day 2024', 'album_sports.png');
INSERT INTO album_media (id, album_id, media_title, media_url_thumb, media_url) VALUES
  (1, 1, 'Race', 'race_thumb.png', 'race.png'),
  (2, 1, 'Winners', 'winners_thumb.png', 'winners.png');

INSERT INTO grade_levels (id, branch_id, grade_name, grade_description, grade_points, grade_from, grade_to) VALUES
  (1, 1, 'A', 'Excellent', '4', '90', '100'),
  (2, 1, 'B', 'Very good', '3', '80', '89'),
  (3, 1, 'C', 'Good', '2', '65', '79');

INSERT INTO assignments (id, branch_id, assign_title, subject_id, teacher_id, assign_details, assign_deadline) VALUES
  (1, 1, 'Addition exercises', 1, 2, 'Solve exercises 1 to 10 on page 12', '2024-11-10'),
  (2, 1, 'Reading summary', 3, 3, 'Write five lines about the story', '2024-11-15');
INSERT INTO assignment_classes (assignment_id, class_id) VALUES (1, 1), (2, 1), (2, 2);

INSERT INTO expenditures (id, branch_id, expense_title, amount, expense_date, note) VALUES
  (1, 1, 'Printer paper', '120', '10/05/2024', 'For the office');

INSERT INTO fee_allocations (id, branch_id, class_id) VALUES (1, 1, 1);
