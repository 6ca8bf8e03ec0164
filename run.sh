#!/usr/bin/env bash
# Start script, run from anywhere; works in the project root, where the programs read data/ and pictures/.
#   bash run.sh            the clinic program (main.Clinicum), on $DISPLAY
#   bash run.sh phonebook  the phonebook program
#   bash run.sh test       builds and runs the tests (database and a virtual display started as needed)
set -e
cd "$(dirname "$0")"
mode=${1:-clinic}

if [ "$mode" != phonebook ]; then
  bash db/setup.sh
  bash stubs/setup.sh
  bash stubs/setup-card.sh
  bash stubs/setup-printer.sh
fi
[ "$mode" != test ] || bash stubs/setup-ssh.sh
# The ID card's PKCS#11 library is found under %windir% (stubs/setup-card.sh).
export windir=/var/lib/clinicum-card/windows
# Pages open through java.awt.Desktop, which needs a D-Bus session for GVfs (stubs/setup.sh).
[ -n "$DBUS_SESSION_BUS_ADDRESS" ] || session="dbus-run-session --"

if [ "$mode" = test ]; then
  if [ -z "$DISPLAY" ]; then
    command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
    n=90
    while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n+1)); done
    Xvfb :$n -screen 0 1280x1024x24 >/dev/null 2>&1 &
    trap "kill $! 2>/dev/null" EXIT
    export DISPLAY=:$n
    for i in $(seq 1 50); do [ -e /tmp/.X11-unix/X$n ] && break; sleep 0.2; done
  fi
  $session mvn -B test
  exit
fi

mvn -q -B -Dstyle.color=never compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
# The JVM settings of pom.xml (clinicum.jvm): the stand-ins of the outside services are trusted by settings.
jvm=$(sed -n 's:.*<clinicum.jvm>\(.*\)</clinicum.jvm>.*:\1:p' pom.xml)
case "$mode" in
  phonebook) exec $session java $jvm -cp "$cp" K.common.helpingClasses.dialer.database.Main ;;
  *)         exec $session java $jvm -cp "$cp" main.Clinicum ;;
esac
