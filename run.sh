#!/bin/sh
# Starts the Solr server of the sample data (http://localhost:8983/solr) and the CAS and SAML sign-on
# stand-ins (ports 8095, 8096) in the background, waits for Solr, then builds and runs the webapp
# exploded with mvn jetty:run (http://localhost:8080/solrbrowser/). They are stopped when jetty:run
# ends (Ctrl-C).
set -e
cd "$(dirname "$0")"

./mariadb.sh

mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" com.seldetia.solrbrowser.stub.solr.SolrLauncher 8983 target/solr-home > target/solr.log 2>&1 &
SOLR_PID=$!
trap 'kill $SOLR_PID 2>/dev/null' EXIT INT TERM
# the sign-on stand-ins: CAS on http://localhost:8095/cas, SAML identity provider on http://localhost:8096/saml
java -cp "target/classes:$(cat target/classpath.txt)" com.seldetia.solrbrowser.stub.cas.CasServer 8095 > target/cas.log 2>&1 &
CAS_PID=$!
java -cp "target/classes:$(cat target/classpath.txt)" com.seldetia.solrbrowser.stub.saml.SamlIdentityProvider 8096 > target/saml-idp.log 2>&1 &
SAML_PID=$!
trap 'kill $SOLR_PID $CAS_PID $SAML_PID 2>/dev/null' EXIT INT TERM

echo "waiting for Solr (log: target/solr.log) ..."
until grep -q "Solr started" target/solr.log 2>/dev/null; do
	kill -0 $SOLR_PID 2>/dev/null || { cat target/solr.log; exit 1; }
	sleep 1
done

mvn -B jetty:run
