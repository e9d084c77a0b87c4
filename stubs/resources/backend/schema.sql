-- Stand-in for the school's backend: the schema of its data (H2, MySQL mode), rebuilt in memory on each start.
-- Only what the app's requests read and write. Dates are kept as the app sends them (text);
-- attendance also keeps a parsed DATE for the date filters of the reports.

CREATE TABLE branches (
  id INT PRIMARY KEY,
  branch_name VARCHAR(100) NOT NULL
);

CREATE TABLE academic_years (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  year_title VARCHAR(50) NOT NULL,
  is_default VARCHAR(1) DEFAULT '0' NOT NULL
);

CREATE TABLE classes (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  class_name VARCHAR(100) NOT NULL,
  academic_year INT REFERENCES academic_years(id) ON DELETE SET NULL
);

-- every account: role admin / teacher / student / parent
CREATE TABLE users (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  username VARCHAR(100) NOT NULL,
  password VARCHAR(100) NOT NULL,
  full_name VARCHAR(200) NOT NULL,
  role VARCHAR(20) NOT NULL,
  email VARCHAR(200) DEFAULT '',
  birthday VARCHAR(30) DEFAULT '',
  gender VARCHAR(20) DEFAULT '',
  address VARCHAR(300) DEFAULT '',
  phone_no VARCHAR(50) DEFAULT '',
  mobile_no VARCHAR(50) DEFAULT '',
  photo VARCHAR(300) DEFAULT '',
  transport VARCHAR(200) DEFAULT '',
  hostel VARCHAR(200) DEFAULT '',
  know VARCHAR(300) DEFAULT '',
  login_start VARCHAR(10) DEFAULT '0',
  remember_token VARCHAR(100) DEFAULT '',
  show_marksheet VARCHAR(10) DEFAULT '1',
  activated_acc VARCHAR(10) DEFAULT '1',
  student_class INT REFERENCES classes(id) ON DELETE SET NULL,
  student_academic_year INT REFERENCES academic_years(id) ON DELETE SET NULL,
  student_roll_id VARCHAR(100) DEFAULT '',
  leader_message VARCHAR(1000) DEFAULT ''
);

CREATE TABLE parent_students (
  parent_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  student_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE
);

CREATE TABLE subjects (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  subject_title VARCHAR(100) NOT NULL,
  pass_grade VARCHAR(20) DEFAULT '',
  final_grade VARCHAR(20) DEFAULT ''
);

CREATE TABLE subject_teachers (
  subject_id INT NOT NULL REFERENCES subjects(id) ON DELETE CASCADE,
  teacher_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE
);

CREATE TABLE class_subjects (
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE,
  subject_id INT NOT NULL REFERENCES subjects(id) ON DELETE CASCADE
);

CREATE TABLE class_teachers (
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE,
  teacher_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE
);

-- day_of_week: 0 = Saturday .. 6 = Friday; lesson 1..6
CREATE TABLE timetable (
  id INT AUTO_INCREMENT PRIMARY KEY,
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE,
  subject_id INT NOT NULL REFERENCES subjects(id) ON DELETE CASCADE,
  day_of_week INT NOT NULL,
  lesson INT NOT NULL
);

CREATE TABLE news (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  news_title VARCHAR(300) NOT NULL,
  news_text VARCHAR(10000) DEFAULT '',
  news_date VARCHAR(30) DEFAULT '',
  creation_date VARCHAR(30) DEFAULT '',
  news_date_int VARCHAR(30) DEFAULT '',
  date_modified VARCHAR(30) DEFAULT '',
  sys_date VARCHAR(30) DEFAULT ''
);
-- the roles (student / teacher / parent) and classes a news item is for, and who has been notified of it
CREATE TABLE news_for (news_id INT NOT NULL REFERENCES news(id) ON DELETE CASCADE, role VARCHAR(20) NOT NULL);
CREATE TABLE news_classes (news_id INT NOT NULL REFERENCES news(id) ON DELETE CASCADE,
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE);
CREATE TABLE news_reads (news_id INT NOT NULL REFERENCES news(id) ON DELETE CASCADE,
  user_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE);

CREATE TABLE events (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  event_title VARCHAR(300) NOT NULL,
  event_description VARCHAR(10000) DEFAULT '',
  event_place VARCHAR(300) DEFAULT '',
  event_date VARCHAR(30) DEFAULT '',
  event_date_int VARCHAR(30) DEFAULT '',
  news_date_int VARCHAR(30) DEFAULT '',
  date_modified VARCHAR(30) DEFAULT '',
  sys_date VARCHAR(30) DEFAULT ''
);
CREATE TABLE event_for (event_id INT NOT NULL REFERENCES events(id) ON DELETE CASCADE, role VARCHAR(20) NOT NULL);
CREATE TABLE event_classes (event_id INT NOT NULL REFERENCES events(id) ON DELETE CASCADE,
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE);
CREATE TABLE event_reads (event_id INT NOT NULL REFERENCES events(id) ON DELETE CASCADE,
  user_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE);

-- a conversation between two users (its last message), and its messages
CREATE TABLE conversations (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  last_message VARCHAR(5000) DEFAULT '',
  user_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  to_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  message_status VARCHAR(10) DEFAULT '0',
  last_message_date VARCHAR(40) DEFAULT ''
);
CREATE TABLE messages (
  id INT AUTO_INCREMENT PRIMARY KEY,
  conversation_id INT NOT NULL REFERENCES conversations(id) ON DELETE CASCADE,
  message_text VARCHAR(5000) NOT NULL,
  user_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  to_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  un_read_status VARCHAR(10) DEFAULT '0',
  date_sent VARCHAR(40) DEFAULT ''
);

CREATE TABLE exams (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  exam_title VARCHAR(200) NOT NULL,
  exam_description VARCHAR(1000) DEFAULT '',
  exam_date VARCHAR(30) DEFAULT ''
);
CREATE TABLE exam_marks (
  id INT AUTO_INCREMENT PRIMARY KEY,
  exam_id INT NOT NULL REFERENCES exams(id) ON DELETE CASCADE,
  class_id INT REFERENCES classes(id) ON DELETE CASCADE,
  subject_id INT NOT NULL REFERENCES subjects(id) ON DELETE CASCADE,
  student_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  exam_mark VARCHAR(20) DEFAULT '',
  mark_comments VARCHAR(1000) DEFAULT '',
  attendance_mark VARCHAR(20) DEFAULT ''
);

-- status: 0 absence, 1 attendance, 2 delay, 3 excused delay, 4 early leaving
CREATE TABLE attendance (
  id INT AUTO_INCREMENT PRIMARY KEY,
  class_id INT REFERENCES classes(id) ON DELETE CASCADE,
  student_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  subject_id INT REFERENCES subjects(id) ON DELETE SET NULL,
  date_attend VARCHAR(30) NOT NULL,
  att_date DATE,
  status VARCHAR(20) NOT NULL
);

-- poll_options: the JSON array [{"title","count","perc"}] the app reads and writes back after a vote
CREATE TABLE polls (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  poll_title VARCHAR(300) NOT NULL,
  poll_target VARCHAR(100) DEFAULT 'all',
  poll_status VARCHAR(50) DEFAULT '',
  poll_options VARCHAR(5000) DEFAULT '[]'
);
CREATE TABLE poll_votes (poll_id INT NOT NULL REFERENCES polls(id) ON DELETE CASCADE,
  user_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE);

CREATE TABLE payments (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  student_id INT NOT NULL REFERENCES users(id) ON DELETE CASCADE,
  payment_title VARCHAR(200) NOT NULL,
  payment_description VARCHAR(1000) DEFAULT '',
  total_paid VARCHAR(20) DEFAULT '0',
  total_unpaid VARCHAR(20) DEFAULT '0'
);

CREATE TABLE books (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  book_name VARCHAR(200) NOT NULL,
  book_description VARCHAR(1000) DEFAULT '',
  book_author VARCHAR(200) DEFAULT '',
  book_price VARCHAR(20) DEFAULT '',
  book_type VARCHAR(50) DEFAULT '',
  book_file VARCHAR(300) DEFAULT '',
  book_state VARCHAR(50) DEFAULT ''
);

-- the "scholastic bag": study material files, for one class or (class_id NULL) for all
CREATE TABLE study_materials (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  class_id INT REFERENCES classes(id) ON DELETE CASCADE,
  material_title VARCHAR(200) NOT NULL,
  material_description VARCHAR(1000) DEFAULT '',
  material_file VARCHAR(300) DEFAULT ''
);

CREATE TABLE albums (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  album_title VARCHAR(200) NOT NULL,
  album_image VARCHAR(300) DEFAULT ''
);
CREATE TABLE album_media (
  id INT AUTO_INCREMENT PRIMARY KEY,
  album_id INT NOT NULL REFERENCES albums(id) ON DELETE CASCADE,
  media_title VARCHAR(200) DEFAULT '',
  media_url_thumb VARCHAR(300) DEFAULT '',
  media_url VARCHAR(300) DEFAULT ''
);

CREATE TABLE grade_levels (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  grade_name VARCHAR(50) NOT NULL,
  grade_description VARCHAR(300) DEFAULT '',
  grade_points VARCHAR(20) DEFAULT '',
  grade_from VARCHAR(20) DEFAULT '',
  grade_to VARCHAR(20) DEFAULT ''
);

CREATE TABLE assignments (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  assign_title VARCHAR(300) NOT NULL,
  subject_id INT REFERENCES subjects(id) ON DELETE SET NULL,
  teacher_id INT REFERENCES users(id) ON DELETE SET NULL,
  assign_details VARCHAR(5000) DEFAULT '',
  assign_deadline VARCHAR(30) DEFAULT ''
);
CREATE TABLE assignment_classes (assignment_id INT NOT NULL REFERENCES assignments(id) ON DELETE CASCADE,
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE);

CREATE TABLE expenditures (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  expense_title VARCHAR(200) NOT NULL,
  amount VARCHAR(20) DEFAULT '',
  expense_date VARCHAR(30) DEFAULT '',
  note VARCHAR(1000) DEFAULT ''
);

CREATE TABLE fee_allocations (
  id INT AUTO_INCREMENT PRIMARY KEY,
  branch_id INT NOT NULL REFERENCES branches(id),
  class_id INT NOT NULL REFERENCES classes(id) ON DELETE CASCADE
);
