#!/usr/bin/env bash
# Runs the example in stubs/: builds the plugin, then plays Jenkins's part for it on the stand-in,
# as if on Windows, with stubs/powershell standing in for PowerShell.
# Usage: bash stubs/example.sh BUILDS.tsv OUTPUT-FOLDER REQUEST...   (more JVM options in JAVA_OPTS)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export MAVEN_OPTS=${MAVEN_OPTS:---sun-misc-unsafe-memory-access=allow}
mvn -q -B -f "$root/pom.xml" -DskipTests package dependency:build-classpath -Dmdep.outputFile="$root/target/classpath.txt"
jar=$(ls "$root"/target/build-stats-*.jar)
PATH="$root/stubs:$PATH" exec "$JAVA_HOME/bin/java" -Dos.name=Windows ${JAVA_OPTS:-} \
  -cp "$jar:$root/target/classes:$(cat "$root/target/classpath.txt")" example.JenkinsHost "$@"
