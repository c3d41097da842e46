-- SQL users (SQLUserDataProvider, SQLAuthenticator, IPSQLAuthenticator): the tables and columns their SQL names.
-- Loaded by mariadb.sh into the new database "solrbrowser" (web.properties SQL_CONN.URL).

CREATE TABLE USERDATA (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uniqueUserId VARCHAR(255),
	customerId VARCHAR(255),
	totalLicCount INT,
	expireDate DATE,
	ipString VARCHAR(1000),
	regCodeString VARCHAR(1000)
);

CREATE TABLE SUBUSERS (
	subUserId INT AUTO_INCREMENT PRIMARY KEY,
	userDataId INT,
	loginName VARCHAR(255),
	email VARCHAR(255),
	mailConfirmed BOOLEAN,
	password VARCHAR(255),
	mainUser BOOLEAN,
	licCount INT
);

CREATE TABLE MAILSTOCONFIRM (
	id INT AUTO_INCREMENT PRIMARY KEY,
	subUserId INT,
	email VARCHAR(255),
	confirmCode VARCHAR(64)
);

CREATE TABLE REGISTRATIONCODES (
	registrationCode VARCHAR(255) PRIMARY KEY,
	isValid BOOLEAN,
	multiCode BOOLEAN,
	expiry DATE
);

-- Sample data (not for production). Logins: sample/sample (may log in, 5 licences), expired/expired (expiry
-- date passed), single/single (1 licence: a second login at the same time is refused).
-- IP login: the range of customer "iprange" holds 127.0.0.1 and the documentation range 198.51.100.0/24.
INSERT INTO USERDATA (id, uniqueUserId, customerId, totalLicCount, expireDate, ipString, regCodeString) VALUES
	(1, 'sample', 'C-1', 5, '2099-12-31', NULL, 'L-SAMPLE'),
	(2, 'expired', 'C-2', 1, '2000-01-01', NULL, 'L-EXPIRED'),
	(3, 'single', 'C-3', 1, '2099-12-31', NULL, 'L-SINGLE'),
	(4, 'iprange', 'C-4', 5, '2099-12-31', '127.0.0.0-127.0.0.255,198.51.100.0-198.51.100.255', 'L-IPRANGE');
INSERT INTO SUBUSERS (subUserId, userDataId, loginName, email, mailConfirmed, password, mainUser, licCount) VALUES
	(1, 1, 'sample', 'sample@example.org', 1, 'sample', 1, 5),
	(2, 2, 'expired', 'expired@example.org', 1, 'expired', 1, 1),
	(3, 3, 'single', 'single@example.org', 1, 'single', 1, 1);
-- a registration code for new users (xhtml/auth/emailRegistration.jsf); usable by many (multiCode)
INSERT INTO REGISTRATIONCODES (registrationCode, isValid, multiCode, expiry) VALUES
	('L-WELCOME', 1, 1, '2099-12-31');
