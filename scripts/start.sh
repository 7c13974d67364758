#!/usr/bin/env bash
# The start: builds the app and runs it on the phone stand-in (device.Start) with the stand-in API
# server. Commands come on standard input, one a line (see stubs/host/device/Start.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt -Dmdep.includeScope=test < /dev/null
exec java ${PHONE_OPTS:-} -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" device.Start
