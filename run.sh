#!/bin/sh
# Starts MariaDB (mariadb.sh), the mail server of this machine (GreenMail: SMTP localhost:3025, IMAP
# localhost:3143, log in target/mail.log) and the Solr server of the sample data
# (http://localhost:8983/solr) in the background, waits for them, then builds and runs the webapp
# exploded with mvn jetty:run (http://localhost:8080/solrbrowser/). Mail server and Solr are stopped
# when jetty:run ends (Ctrl-C).
set -e
cd "$(dirname "$0")"

./mariadb.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
	dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
# any user logs in to IMAP with the address the mail went to (and any password)
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.auth.disabled \
	-jar target/greenmail-standalone-1.6.15.jar > target/mail.log 2>&1 &
MAIL_PID=$!
java -cp "target/classes:$(cat target/classpath.txt)" com.seldetia.solrbrowser.stub.solr.SolrLauncher 8983 target/solr-home > target/solr.log 2>&1 &
SOLR_PID=$!
trap 'kill $SOLR_PID $MAIL_PID 2>/dev/null' EXIT INT TERM

echo "waiting for Solr (log: target/solr.log) ..."
until grep -q "Solr started" target/solr.log 2>/dev/null; do
	kill -0 $SOLR_PID 2>/dev/null || { cat target/solr.log; exit 1; }
	sleep 1
done

mvn -B jetty:run
