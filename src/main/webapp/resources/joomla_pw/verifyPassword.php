<?php
// Joomla password check for JoomlaUtil.verifyPassword (setting JOOMLA_AUTH_PHPCALL_VERIFYPW):
// php verifyPassword.php <source file>
// the source file holds the password and the stored hash, one per line; prints exactly PW_OK when they match.
if ($argc < 2) {
	fwrite(STDERR, "usage: verifyPassword.php <source file>\n");
	exit(1);
}
$content = file_get_contents($argv[1]);
if ($content === false) {
	exit(1);
}
$lines = preg_split('/\r?\n/', $content, 2);
if (count($lines) == 2 && password_verify($lines[0], trim($lines[1]))) {
	echo 'PW_OK';
}
