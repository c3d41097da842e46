#!/bin/sh
# Starts the MariaDB of this machine (Debian's mariadb-server, installed with php-cli where missing) for the
# SQL jobs: the user of web.properties (SQL_CONN.USERNAME / SQL_CONN.PASSWORD), and each database
# src/main/resources/sql/<database>.sql that does not exist yet, created and loaded from its file.
# Used by run.sh and .ci/run; needs root (apt-get, service).
set -e
cd "$(dirname "$0")"

need=""
command -v mariadbd >/dev/null || need="$need mariadb-server"
command -v php >/dev/null || need="$need php-cli"
if [ -n "$need" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
until mariadb-admin ping >/dev/null 2>&1; do sleep 1; done

PROPS=src/main/webapp/WEB-INF/properties/global/web.properties
DB_USER=$(sed -n 's/^SQL_CONN\.USERNAME=//p' $PROPS)
DB_PASSWORD=$(sed -n 's/^SQL_CONN\.PASSWORD=//p' $PROPS)
for host in localhost 127.0.0.1; do
	mariadb -e "CREATE USER IF NOT EXISTS '$DB_USER'@'$host' IDENTIFIED BY '$DB_PASSWORD'"
done
for file in src/main/resources/sql/*.sql; do
	[ -e "$file" ] || continue
	db=$(basename "$file" .sql)
	if [ -z "$(mariadb -N -e "SHOW DATABASES LIKE '$db'")" ]; then
		echo "creating database $db from $file"
		mariadb -e "CREATE DATABASE \`$db\` CHARACTER SET utf8mb4"
		mariadb "$db" < "$file"
	fi
	for host in localhost 127.0.0.1; do
		mariadb -e "GRANT ALL ON \`$db\`.* TO '$DB_USER'@'$host'"
	done
done
