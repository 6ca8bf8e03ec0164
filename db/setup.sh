#!/usr/bin/env bash
# Sets up the clinic database on this machine (run as root; safe to run again):
#  - installs Debian's mariadb-server and mariadb-client if missing,
#  - runs a MariaDB instance of its own on 127.0.0.1:3307 (datadir /var/lib/clinicum-mariadb),
#    apart from any system MariaDB on 3306,
#  - loads db/clinicumdemo.sql once (when the database clinicumdemo does not exist yet).
# Demo login: DEMO / demo.
set -e
cd "$(dirname "$0")"

PORT=3307
DATADIR=/var/lib/clinicum-mariadb
RUNDIR=/run/clinicum-mariadb
SOCK=$RUNDIR/mysqld.sock
PIDFILE=$RUNDIR/mysqld.pid
LOG=$DATADIR/error.log

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1 \
   || ! command -v mariadb >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
SERVER=$(command -v mariadbd || command -v mysqld || echo /usr/sbin/mariadbd)
[ -x "$SERVER" ] || SERVER=/usr/sbin/mariadbd
CLIENT="mariadb --protocol=socket -S $SOCK -uroot"

mkdir -p "$RUNDIR"
chown mysql:mysql "$RUNDIR"

if [ ! -d "$DATADIR/mysql" ]; then
  mkdir -p "$DATADIR"
  chown mysql:mysql "$DATADIR"
  mariadb-install-db --no-defaults --user=mysql --datadir="$DATADIR" \
    --auth-root-authentication-method=socket --skip-test-db >/dev/null
fi

if ! mariadb-admin --protocol=socket -S "$SOCK" -uroot ping >/dev/null 2>&1; then
  setsid "$SERVER" --no-defaults --user=mysql --datadir="$DATADIR" \
    --port=$PORT --bind-address=127.0.0.1 --socket="$SOCK" --pid-file="$PIDFILE" \
    --log-error="$LOG" --skip-name-resolve \
    --character-set-server=utf8 --collation-server=utf8_general_ci \
    --sql-mode=NO_ENGINE_SUBSTITUTION --log-bin-trust-function-creators=1 \
    </dev/null >/dev/null 2>&1 &
  for i in $(seq 1 60); do
    mariadb-admin --protocol=socket -S "$SOCK" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin --protocol=socket -S "$SOCK" -uroot ping >/dev/null 2>&1 \
    || { echo "MariaDB on port $PORT did not start, see $LOG" >&2; exit 1; }
fi

if [ -z "$($CLIENT -N -e "SHOW DATABASES LIKE 'clinicumdemo'")" ]; then
  $CLIENT < clinicumdemo.sql || { $CLIENT -e "DROP DATABASE IF EXISTS clinicumdemo"; exit 1; }
fi
