-- Joomla's user tables as JoomlaSQLUserDataProvider reads and writes them (settings JOOMLA_USER_TABLE,
-- JOOMLA_REGISTRATION_TABLE, JOOMLA_USERGROUP_TABLE), only the columns the code names. Loaded by mariadb.sh into
-- the database joomla (com.seldetia.solrbrowser.joomla.SQL_CONN.URL) when it does not exist yet.
CREATE TABLE users (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(400) NOT NULL DEFAULT '',
  username VARCHAR(150) NOT NULL DEFAULT '',
  email VARCHAR(100) NOT NULL DEFAULT '',
  password VARCHAR(100) NOT NULL DEFAULT '',
  block TINYINT NOT NULL DEFAULT 0,
  activation VARCHAR(100) NOT NULL DEFAULT '',
  registerDate DATETIME NULL,
  lastvisitDate DATETIME NULL,
  params TEXT NULL
);

CREATE TABLE jos_dgv_registration (
  user_id INT NOT NULL PRIMARY KEY,
  firma VARCHAR(255) NULL,
  kundennummer VARCHAR(50) NULL,
  date DATETIME NULL,
  bi_plus_abo TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE jos_user_usergroup_mapping (
  user_id INT NOT NULL,
  group_id INT NOT NULL,
  PRIMARY KEY (user_id, group_id)
);

-- sample user joomla / joomla (hash made by src/main/webapp/resources/joomla_pw/hashPassword.php), active, with
-- the paid subscription (bi_plus_abo), so no 30-day trial expiry applies
INSERT INTO users (id, name, username, email, password, block, activation, registerDate, lastvisitDate, params)
  VALUES (1, 'Joomla Sample', 'joomla', 'joomla@example.com', '$2y$10$jjX.4MNn3WR8W2NUS1BrieqeiXM/ozA.xx8f7N1sHsxpn8kNtV2Ny', 0, '', NOW(), NULL, '{}');
INSERT INTO jos_dgv_registration (user_id, firma, kundennummer, date, bi_plus_abo) VALUES (1, 'Sample Company', '1', NOW(), 1);
INSERT INTO jos_user_usergroup_mapping (user_id, group_id) VALUES (1, 3);
