<?php
// Joomla password hash for JoomlaUtil.hashPassword (setting JOOMLA_AUTH_PHPCALL_HASHPW):
// php hashPassword.php <source file> <target file>
// reads the password from the source file and writes its hash (PHP's password_hash, as Joomla stores it in
// its users table) to the target file.
if ($argc < 3) {
	fwrite(STDERR, "usage: hashPassword.php <source file> <target file>\n");
	exit(1);
}
$password = file_get_contents($argv[1]);
if ($password === false || file_put_contents($argv[2], password_hash($password, PASSWORD_DEFAULT)) === false) {
	exit(1);
}
