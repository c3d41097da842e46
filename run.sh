#!/bin/sh
# Starts MariaDB (mariadb.sh) and, in the background, the mail server of this machine (GreenMail: SMTP
# localhost:3025, IMAP localhost:3143), the Solr server of the sample data (http://localhost:8983/solr), the
# WordPress stand-in (port 8399) and the CAS and SAML sign-on stand-ins (ports 8095, 8096), logs in target/;
# waits for Solr, then builds and runs the webapp exploded with mvn jetty:run (http://localhost:8080/solrbrowser/).
# The background servers are stopped when jetty:run ends (Ctrl-C).
set -e
cd "$(dirname "$0")"

./mariadb.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
	dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
CP="target/classes:$(cat target/classpath.txt)"
PIDS=""
trap 'kill $PIDS 2>/dev/null' EXIT INT TERM
# any user logs in to IMAP with the address the mail went to (and any password)
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.auth.disabled \
	-jar target/greenmail-standalone-1.6.15.jar > target/mail.log 2>&1 &
PIDS="$PIDS $!"
java -cp "$CP" com.seldetia.solrbrowser.stub.solr.SolrLauncher 8983 target/solr-home > target/solr.log 2>&1 &
SOLR_PID=$!
PIDS="$PIDS $!"
# the WordPress stand-in (INDEXER_WORDPRESS_URL, port 8399) with the sample posts beside it
java -cp "$CP" com.seldetia.solrbrowser.stub.wordpress.WordpressServer 8399 > target/wordpress.log 2>&1 &
PIDS="$PIDS $!"
# the sign-on stand-ins: CAS on http://localhost:8095/cas, SAML identity provider on http://localhost:8096/saml
java -cp "$CP" com.seldetia.solrbrowser.stub.cas.CasServer 8095 > target/cas.log 2>&1 &
PIDS="$PIDS $!"
java -cp "$CP" com.seldetia.solrbrowser.stub.saml.SamlIdentityProvider 8096 > target/saml-idp.log 2>&1 &
PIDS="$PIDS $!"

echo "waiting for Solr (log: target/solr.log) ..."
until grep -q "Solr started" target/solr.log 2>/dev/null; do
	kill -0 $SOLR_PID 2>/dev/null || { cat target/solr.log; exit 1; }
	sleep 1
done

mvn -B jetty:run
