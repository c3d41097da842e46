-- User tracker (SHIDatabaseUserTrackerDataHandler): text values (logins, denied logins, documents) and
-- number values (session times in ms) per user and time.
CREATE TABLE string_values (
	userId VARCHAR(255) NOT NULL,
	date DATETIME NOT NULL,
	valueName VARCHAR(255) NOT NULL,
	value VARCHAR(4000)
);

CREATE TABLE long_values (
	userId VARCHAR(255) NOT NULL,
	date DATETIME NOT NULL,
	valueName VARCHAR(255) NOT NULL,
	value BIGINT
);
